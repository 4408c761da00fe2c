/*
 * Connects InventorySheetEntryActivity's toolbar, form container and the scan, add and clear
 * floating buttons to their views, and unbind releases them. The one-argument constructor looks in
 * the window's decor view, so it needs the content view set beforehand.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class InventorySheetEntryActivity_ViewBinding implements Unbinder {
    private InventorySheetEntryActivity target;

    @UiThread
    public InventorySheetEntryActivity_ViewBinding(InventorySheetEntryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InventorySheetEntryActivity_ViewBinding(InventorySheetEntryActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The field name differs from the layout id it is read from; the quoted text only names
        // the field in the error raised if the view is missing.
        target.mainLayoutContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'mainLayoutContainer'", LinearLayout.class);
        target.filterFloatingActionButtonScanItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonScanItem, "field 'filterFloatingActionButtonScanItem'", FloatingActionButton.class);
        target.filterFloatingActionButtonAddItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonAddItem, "field 'filterFloatingActionButtonAddItem'", FloatingActionButton.class);
        target.filterFloatingActionButtonClearItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonClearItem, "field 'filterFloatingActionButtonClearItem'", FloatingActionButton.class);
    }

    @CallSuper
    public void unbind() {
        InventorySheetEntryActivity target = this.target;
        // Called twice, unbind throws IllegalStateException because target was set to null the
        // first time.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.mainLayoutContainer = null;
        target.filterFloatingActionButtonScanItem = null;
        target.filterFloatingActionButtonAddItem = null;
        target.filterFloatingActionButtonClearItem = null;
    }
}
