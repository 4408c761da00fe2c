/*
 * Connects PreviewSheet2Activity's toolbar, list and header-row fields to their views through
 * ButterKnife, and sets them back to null on unbind.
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

public class PreviewSheet2Activity_ViewBinding implements Unbinder {
  private PreviewSheet2Activity target;

  @UiThread
  public PreviewSheet2Activity_ViewBinding(PreviewSheet2Activity target) {
    // With no view given, lookups start from the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviewSheet2Activity_ViewBinding(PreviewSheet2Activity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the layout or if the view is of another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.linearLayoutForHeaderRow = Utils.findRequiredViewAsType(source, R.id.linearLayoutForHeaderRow, "field 'linearLayoutForHeaderRow'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewSheet2Activity target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.linearLayoutForHeaderRow = null;
  }
}
