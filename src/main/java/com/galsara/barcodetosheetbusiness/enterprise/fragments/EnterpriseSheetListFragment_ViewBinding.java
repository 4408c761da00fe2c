/*
 * Connects an EnterpriseSheetListFragment to the views of its inflated layout and later
 * disconnects it, under ButterKnife's Unbinder contract. The constructor looks up twenty-two views
 * by resource id under a given root view and writes each into a field of the fragment. unbind sets
 * those same twenty-two fields back to null. The pair must be used in order: construct once when
 * the view hierarchy exists, then call unbind once when it is torn down. The held target field
 * records which of those two phases the binding is in.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdView;
import com.galsara.barcodetosheetbusiness.R;

public class EnterpriseSheetListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs; unbind uses it as the flag that tells a first
   * call from a repeated one.
   */
  private EnterpriseSheetListFragment target;

  /**
   * Must run on the UI thread; source is the root view searched for every id below, and target
   * receives the found views.
   */
  @UiThread
  public EnterpriseSheetListFragment_ViewBinding(EnterpriseSheetListFragment target, View source) {
    this.target = target;

    // Each lookup is independent, so their order does not matter, but any one failing aborts
    // construction with an exception naming the field; a layout lacking any of these ids, or
    // holding a different view type under one, cannot be bound.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.linearLayoutProgressBar = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBar, "field 'linearLayoutProgressBar'", LinearLayout.class);
    target.linearLayoutMainContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutMainContent, "field 'linearLayoutMainContent'", LinearLayout.class);
    target.linearLayoutEmptyContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutEmptyContent, "field 'linearLayoutEmptyContent'", LinearLayout.class);
    target.linearLayoutEnterpriseHolder = Utils.findRequiredViewAsType(source, R.id.linearLayoutEnterpriseHolder, "field 'linearLayoutEnterpriseHolder'", LinearLayout.class);
    target.linearLayoutEnterprise = Utils.findRequiredViewAsType(source, R.id.linearLayoutEnterprise, "field 'linearLayoutEnterprise'", LinearLayout.class);
    target.linearLayoutLogin = Utils.findRequiredViewAsType(source, R.id.linearLayoutLogin, "field 'linearLayoutLogin'", LinearLayout.class);
    target.textViewTotal = Utils.findRequiredViewAsType(source, R.id.textViewTotal, "field 'textViewTotal'", TextView.class);
    target.recyclerViewTotalSheets = Utils.findRequiredViewAsType(source, R.id.recyclerViewTotalSheets, "field 'recyclerViewTotalSheets'", RecyclerView.class);
    target.buttonRetry = Utils.findRequiredViewAsType(source, R.id.buttonRetry, "field 'buttonRetry'", Button.class);
    target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
    target.relativeLayoutCopySheet = Utils.findRequiredViewAsType(source, R.id.relativeLayoutCopySheet, "field 'relativeLayoutCopySheet'", LinearLayout.class);
    target.textViewPopupHeading = Utils.findRequiredViewAsType(source, R.id.textViewPopupHeading, "field 'textViewPopupHeading'", TextView.class);
    target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
    target.buttonCancelCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonCancelCopySheet, "field 'buttonCancelCopySheet'", Button.class);
    target.buttonSubmitCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonSubmitCopySheet, "field 'buttonSubmitCopySheet'", Button.class);
    target.linearLayoutProgressBarPopup = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBarPopup, "field 'linearLayoutProgressBarPopup'", LinearLayout.class);
    // The layout id adView feeds the field mAdView, so renaming either side needs the matching
    // change here and in unbind.
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.linearLayoutChooseEnterprise = Utils.findRequiredViewAsType(source, R.id.linearLayoutChooseEnterprise, "field 'linearLayoutChooseEnterprise'", LinearLayout.class);
    // As with mAdView, the field name and the layout id enterpriseListing differ; this lookup goes
    // by the id.
    target.recyclerViewEnterpriseListing = Utils.findRequiredViewAsType(source, R.id.enterpriseListing, "field 'recyclerViewEnterpriseListing'", RecyclerView.class);
    target.relativeLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.relativeLayoutEmpty, "field 'relativeLayoutEmpty'", RelativeLayout.class);
    target.relativeLayoutNoSheet = Utils.findRequiredViewAsType(source, R.id.relativeLayoutNoSheet, "field 'relativeLayoutNoSheet'", RelativeLayout.class);
  }

  /**
   * Can succeed only once per binding; a second call finds target already null and throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    EnterpriseSheetListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so the binding no longer holds the fragment and any
    // later call to unbind fails fast.
    this.target = null;

    // Nulling every bound field drops the fragment's references to the old view hierarchy, so
    // those views can be garbage collected while the fragment itself lives on; the fields must be
    // bound again before use.
    target.coordinatorLayout = null;
    target.linearLayoutProgressBar = null;
    target.linearLayoutMainContent = null;
    target.linearLayoutEmptyContent = null;
    target.linearLayoutEnterpriseHolder = null;
    target.linearLayoutEnterprise = null;
    target.linearLayoutLogin = null;
    target.textViewTotal = null;
    target.recyclerViewTotalSheets = null;
    target.buttonRetry = null;
    target.filterFloatingActionButton = null;
    target.relativeLayoutCopySheet = null;
    target.textViewPopupHeading = null;
    target.editTextSheetName = null;
    target.buttonCancelCopySheet = null;
    target.buttonSubmitCopySheet = null;
    target.linearLayoutProgressBarPopup = null;
    target.mAdView = null;
    target.linearLayoutChooseEnterprise = null;
    target.recyclerViewEnterpriseListing = null;
    target.relativeLayoutEmpty = null;
    target.relativeLayoutNoSheet = null;
  }
}
