/*
 * Fills fifteen view fields of a ProFragment from its inflated layout and clears them again on
 * unbind. The fields cover the main list, its loading and empty states, the copy-sheet popup, the
 * ad banner and two floating buttons. The constructor and unbind touch the same fields, so a field
 * added to one must be added to the other. unbind can run only once per binding.
 */
package com.galsara.barcodetosheetbusiness.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class ProFragment_ViewBinding implements Unbinder {
  private ProFragment target;

  /**
   * Each lookup searches source for the id and casts the match. A missing id, or a view of another
   * class, stops the constructor with an exception naming the field, so the layout must hold all
   * fifteen views.
   */
  @UiThread
  public ProFragment_ViewBinding(ProFragment target, View source) {
    this.target = target;

    target.linearLayoutProgressBar = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBar, "field 'linearLayoutProgressBar'", LinearLayout.class);
    target.linearLayoutMainContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutMainContent, "field 'linearLayoutMainContent'", LinearLayout.class);
    target.linearLayoutEmptyContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutEmptyContent, "field 'linearLayoutEmptyContent'", LinearLayout.class);
    target.textViewTotal = Utils.findRequiredViewAsType(source, R.id.textViewTotal, "field 'textViewTotal'", TextView.class);
    target.recyclerViewTotalSheets = Utils.findRequiredViewAsType(source, R.id.recyclerViewTotalSheets, "field 'recyclerViewTotalSheets'", RecyclerView.class);
    // FloatingActionButton here is the com.github.clans.fab class, so the view with this id must
    // be of that class for the cast to succeed.
    target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
    // Although its name says relative layout, this field is bound as a LinearLayout, so the view
    // with this id must be a LinearLayout.
    target.relativeLayoutCopySheet = Utils.findRequiredViewAsType(source, R.id.relativeLayoutCopySheet, "field 'relativeLayoutCopySheet'", LinearLayout.class);
    target.textViewPopupHeading = Utils.findRequiredViewAsType(source, R.id.textViewPopupHeading, "field 'textViewPopupHeading'", TextView.class);
    target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
    target.buttonCancelCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonCancelCopySheet, "field 'buttonCancelCopySheet'", Button.class);
    target.buttonSubmitCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonSubmitCopySheet, "field 'buttonSubmitCopySheet'", Button.class);
    target.linearLayoutProgressBarPopup = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBarPopup, "field 'linearLayoutProgressBarPopup'", LinearLayout.class);
    // The banner has the id adView and the remove-ads button the id removeAds, so these field
    // names differ from their ids.
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.floatingActionButtonRemoveAds = Utils.findRequiredViewAsType(source, R.id.removeAds, "field 'floatingActionButtonRemoveAds'", FloatingActionButton.class);
    target.relativeLayoutNoSheet = Utils.findRequiredViewAsType(source, R.id.relativeLayoutNoSheet, "field 'relativeLayoutNoSheet'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null before clearing the fields makes any second call throw at the check
    // above.
    this.target = null;

    // Dropping each view reference lets the view tree be collected while the fragment object
    // itself lives on.
    target.linearLayoutProgressBar = null;
    target.linearLayoutMainContent = null;
    target.linearLayoutEmptyContent = null;
    target.textViewTotal = null;
    target.recyclerViewTotalSheets = null;
    target.filterFloatingActionButton = null;
    target.relativeLayoutCopySheet = null;
    target.textViewPopupHeading = null;
    target.editTextSheetName = null;
    target.buttonCancelCopySheet = null;
    target.buttonSubmitCopySheet = null;
    target.linearLayoutProgressBarPopup = null;
    target.mAdView = null;
    target.floatingActionButtonRemoveAds = null;
    target.relativeLayoutNoSheet = null;
  }
}
