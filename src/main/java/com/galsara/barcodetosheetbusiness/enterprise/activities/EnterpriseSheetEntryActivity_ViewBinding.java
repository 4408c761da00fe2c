/*
 * Binds the toolbar, the form container and three floating action buttons of
 * EnterpriseSheetEntryActivity through ButterKnife, and nulls them again on unbind. Lookups start
 * from the window's decor view unless a root view is given, and a missing or wrongly typed view
 * throws inside the constructor. Unbind may run only once, because it clears its target before the
 * fields.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class EnterpriseSheetEntryActivity_ViewBinding implements Unbinder {
  private EnterpriseSheetEntryActivity target;

  @UiThread
  public EnterpriseSheetEntryActivity_ViewBinding(EnterpriseSheetEntryActivity target) {
    // Starting from the decor view lets the lookups reach any view set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnterpriseSheetEntryActivity_ViewBinding(EnterpriseSheetEntryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The field mainLayoutContainer is filled from the linearLayoutForm id, so the id and field
    // names differ here.
    target.mainLayoutContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'mainLayoutContainer'", LinearLayout.class);
    // Each button is cast to the floating action button class from the com.github.clans.fab
    // library, so the layout must use that same class.
    target.filterFloatingActionButtonScanItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonScanItem, "field 'filterFloatingActionButtonScanItem'", FloatingActionButton.class);
    target.filterFloatingActionButtonAddItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonAddItem, "field 'filterFloatingActionButtonAddItem'", FloatingActionButton.class);
    target.filterFloatingActionButtonClearItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonClearItem, "field 'filterFloatingActionButtonClearItem'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterpriseSheetEntryActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mainLayoutContainer = null;
    target.filterFloatingActionButtonScanItem = null;
    target.filterFloatingActionButtonAddItem = null;
    target.filterFloatingActionButtonClearItem = null;
  }
}
