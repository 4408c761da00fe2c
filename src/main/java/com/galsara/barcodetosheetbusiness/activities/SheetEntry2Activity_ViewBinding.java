/*
 * Connects SheetEntry2Activity's toolbar, its form and header layouts, its list and three floating
 * action buttons to their views through ButterKnife. Unbinding sets the same seven fields back to
 * null. The two constructors differ only in the root view they search.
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

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class SheetEntry2Activity_ViewBinding implements Unbinder {
  private SheetEntry2Activity target;

  @UiThread
  public SheetEntry2Activity_ViewBinding(SheetEntry2Activity target) {
    // Searches from the activity window's decor view, which holds the content only after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SheetEntry2Activity_ViewBinding(SheetEntry2Activity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view lacks the requested type, so all seven views must exist in the layout.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.linearLayoutForm = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'linearLayoutForm'", LinearLayout.class);
    target.linearLayoutForHeaderRow = Utils.findRequiredViewAsType(source, R.id.linearLayoutForHeaderRow, "field 'linearLayoutForHeaderRow'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    // The three buttons are typed as the com.github.clans.fab FloatingActionButton; a layout that
    // uses another button class fails the type check.
    target.filterFloatingActionButtonAddItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonAddItem, "field 'filterFloatingActionButtonAddItem'", FloatingActionButton.class);
    target.filterFloatingActionButtonClearItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonClearItem, "field 'filterFloatingActionButtonClearItem'", FloatingActionButton.class);
    target.filterFloatingActionButtonScanItem = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButtonScanItem, "field 'filterFloatingActionButtonScanItem'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetEntry2Activity target = this.target;
    // Only the first unbind succeeds; target is nulled right after this check, so later calls
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding references to these views after
    // unbinding.
    target.toolbar = null;
    target.linearLayoutForm = null;
    target.linearLayoutForHeaderRow = null;
    target.listView = null;
    target.filterFloatingActionButtonAddItem = null;
    target.filterFloatingActionButtonClearItem = null;
    target.filterFloatingActionButtonScanItem = null;
  }
}
