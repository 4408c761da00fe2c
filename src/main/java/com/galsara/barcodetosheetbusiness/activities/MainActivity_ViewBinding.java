/*
 * Looks up the MainActivity's views under a root view and stores each in a field of that activity,
 * then clears them again on unbind. The constructor fills every field in one pass. Unbind nulls
 * the same set of fields and drops its reference to the activity, so each binding is released
 * once. Both steps run on the UI thread, and a second unbind throws.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It stays non-null only between construction and the first unbind, which
   * uses the null to reject a repeated call.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must be set
    // before this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under the source view or the view has a different
    // class. The quoted text names the field in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.linearLayoutProgressBar = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBar, "field 'linearLayoutProgressBar'", LinearLayout.class);
    target.linearLayoutMainContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutMainContent, "field 'linearLayoutMainContent'", LinearLayout.class);
    target.linearLayoutEmptyContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutEmptyContent, "field 'linearLayoutEmptyContent'", LinearLayout.class);
    target.textViewTotal = Utils.findRequiredViewAsType(source, R.id.textViewTotal, "field 'textViewTotal'", TextView.class);
    target.recyclerViewTotalSheets = Utils.findRequiredViewAsType(source, R.id.recyclerViewTotalSheets, "field 'recyclerViewTotalSheets'", RecyclerView.class);
    target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
    // The id here differs from the field name: the field floatingActionButtonRemoveAds is bound
    // from R.id.removeAds. Renaming either one means updating this lookup.
    target.floatingActionButtonRemoveAds = Utils.findRequiredViewAsType(source, R.id.removeAds, "field 'floatingActionButtonRemoveAds'", FloatingActionButton.class);

    target.relativeLayoutCopySheet = Utils.findRequiredViewAsType(source, R.id.relativeLayoutCopySheet, "field 'relativeLayoutCopySheet'", LinearLayout.class);
    target.textViewPopupHeading = Utils.findRequiredViewAsType(source, R.id.textViewPopupHeading, "field 'textViewPopupHeading'", TextView.class);
    target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
    target.buttonCancelCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonCancelCopySheet, "field 'buttonCancelCopySheet'", Button.class);
    target.buttonSubmitCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonSubmitCopySheet, "field 'buttonSubmitCopySheet'", Button.class);
    target.linearLayoutProgressBarPopup = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBarPopup, "field 'linearLayoutProgressBarPopup'", LinearLayout.class);
    // The field buttonInventory is bound from R.id.inventory_button. This is one of the two fields
    // this binding has beyond the InventorySheets one, and it must be a Button.
    target.buttonInventory = Utils.findRequiredViewAsType(source, R.id.inventory_button, "field 'buttonInventory'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing the stored target before nulling the fields means a second call fails here. The
    // local copy is still used for the assignments below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.linearLayoutProgressBar = null;
    target.linearLayoutMainContent = null;
    target.linearLayoutEmptyContent = null;
    target.textViewTotal = null;
    target.recyclerViewTotalSheets = null;
    target.filterFloatingActionButton = null;
    // Every field set in the constructor, including the two extra buttons, is nulled here. A field
    // added there needs a matching line in this method.
    target.floatingActionButtonRemoveAds = null;

    target.relativeLayoutCopySheet = null;
    target.textViewPopupHeading = null;
    target.editTextSheetName = null;
    target.buttonCancelCopySheet = null;
    target.buttonSubmitCopySheet = null;
    target.linearLayoutProgressBarPopup = null;
    target.buttonInventory = null;
  }
}
