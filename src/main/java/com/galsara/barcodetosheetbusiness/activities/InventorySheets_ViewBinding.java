/*
 * Looks up the InventorySheets activity's views under a root view and stores each in a field of
 * that activity, then clears those fields again on unbind. The constructor fills every field in
 * one pass, and unbind nulls exactly the same fields and drops its own reference to the activity.
 * Both run on the UI thread, and unbind is meant to be called once per binding: a second call
 * throws instead of repeating the work.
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

public class InventorySheets_ViewBinding implements Unbinder {
    /**
     * Holds the activity whose fields are filled. Unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private InventorySheets target;

    @UiThread
    public InventorySheets_ViewBinding(InventorySheets target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set; otherwise the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InventorySheets_ViewBinding(InventorySheets target, View source) {
        this.target = target;

        // Each lookup throws if no view with this id exists under the source view, or if the view
        // found is not of the given class. The quoted field text names the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.linearLayoutProgressBar = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBar, "field 'linearLayoutProgressBar'", LinearLayout.class);
        target.linearLayoutMainContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutMainContent, "field 'linearLayoutMainContent'", LinearLayout.class);
        target.linearLayoutEmptyContent = Utils.findRequiredViewAsType(source, R.id.linearLayoutEmptyContent, "field 'linearLayoutEmptyContent'", LinearLayout.class);
        target.textViewTotal = Utils.findRequiredViewAsType(source, R.id.textViewTotal, "field 'textViewTotal'", TextView.class);
        target.recyclerViewTotalSheets = Utils.findRequiredViewAsType(source, R.id.recyclerViewTotalSheets, "field 'recyclerViewTotalSheets'", RecyclerView.class);
        target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);

        // The following views are found under the same root as the main screen's views, so their
        // layout must be inside that hierarchy when binding starts.
        target.relativeLayoutCopySheet = Utils.findRequiredViewAsType(source, R.id.relativeLayoutCopySheet, "field 'relativeLayoutCopySheet'", LinearLayout.class);
        target.textViewPopupHeading = Utils.findRequiredViewAsType(source, R.id.textViewPopupHeading, "field 'textViewPopupHeading'", TextView.class);
        target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
        target.buttonCancelCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonCancelCopySheet, "field 'buttonCancelCopySheet'", Button.class);
        target.buttonSubmitCopySheet = Utils.findRequiredViewAsType(source, R.id.buttonSubmitCopySheet, "field 'buttonSubmitCopySheet'", Button.class);
        target.linearLayoutProgressBarPopup = Utils.findRequiredViewAsType(source, R.id.linearLayoutProgressBarPopup, "field 'linearLayoutProgressBarPopup'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InventorySheets target = this.target;
        // Nulling the reference before touching the fields makes any later call stop here. The
        // local copy keeps the activity available for the clearing below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field removes the activity's references to its views once the binding is
        // released.
        target.toolbar = null;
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
    }
}
