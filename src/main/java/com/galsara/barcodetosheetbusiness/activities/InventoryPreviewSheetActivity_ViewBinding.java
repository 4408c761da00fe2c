/*
 * Connects InventoryPreviewSheetActivity's toolbar, list and header row fields to the views with
 * the matching ids, and clears them again in unbind. ButterKnife.bind(this) in the activity
 * reaches the one-argument constructor, which searches the window's decor view, so setContentView
 * must have run first.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class InventoryPreviewSheetActivity_ViewBinding implements Unbinder {
    private InventoryPreviewSheetActivity target;

    @UiThread
    public InventoryPreviewSheetActivity_ViewBinding(InventoryPreviewSheetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InventoryPreviewSheetActivity_ViewBinding(InventoryPreviewSheetActivity target, View source) {
        this.target = target;
        // Each lookup fails with an exception if the id is missing or the view has another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.linearLayoutForHeaderRow = Utils.findRequiredViewAsType(source, R.id.linearLayoutForHeaderRow, "field 'linearLayoutForHeaderRow'", LinearLayout.class);
    }

    @CallSuper
    public void unbind() {
        InventoryPreviewSheetActivity target = this.target;
        // A second unbind throws, since the target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.listView = null;
        target.linearLayoutForHeaderRow = null;
    }
}
