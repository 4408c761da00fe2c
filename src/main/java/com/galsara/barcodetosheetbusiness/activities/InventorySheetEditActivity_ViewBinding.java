/*
 * Connects InventorySheetEditActivity's toolbar, floating button, form layout, sheet name field,
 * message text and scroll view to the views with matching ids, and unbind sets all six back to
 * null. The one-argument constructor searches the activity window's decor view, so the layout must
 * already be set; the two-argument form takes any root view.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class InventorySheetEditActivity_ViewBinding implements Unbinder {
    private InventorySheetEditActivity target;

    @UiThread
    public InventorySheetEditActivity_ViewBinding(InventorySheetEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InventorySheetEditActivity_ViewBinding(InventorySheetEditActivity target, View source) {
        this.target = target;
        // Lookups run in order, and the first missing or mistyped view stops binding with an
        // exception, leaving the fields after it unset.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
        target.linearLayoutForm = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'linearLayoutForm'", LinearLayout.class);
        target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
        target.textViewAddClickMessage = Utils.findRequiredViewAsType(source, R.id.textViewAddClickMessage, "field 'textViewAddClickMessage'", TextView.class);
        target.scrollViewMain = Utils.findRequiredViewAsType(source, R.id.scrollViewMain, "field 'scrollViewMain'", ScrollView.class);
    }

    @CallSuper
    public void unbind() {
        InventorySheetEditActivity target = this.target;
        // Unbinding twice throws IllegalStateException; target is cleared before the fields, so
        // the check catches a repeat call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.filterFloatingActionButton = null;
        target.linearLayoutForm = null;
        target.editTextSheetName = null;
        target.textViewAddClickMessage = null;
        target.scrollViewMain = null;
    }
}
