/*
 * Binds the toolbar, list view and header row of EnterprisePreviewActivity through ButterKnife and
 * clears them on unbind. The one-argument constructor searches the whole window, and each lookup
 * fails at once when an id is missing or the view has the wrong type. Unbind clears the target
 * first, so it may run only once.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class EnterprisePreviewActivity_ViewBinding implements Unbinder {
  private EnterprisePreviewActivity target;

  @UiThread
  public EnterprisePreviewActivity_ViewBinding(EnterprisePreviewActivity target) {
    // The decor view is the window's top view, so every view in the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnterprisePreviewActivity_ViewBinding(EnterprisePreviewActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.linearLayoutForHeaderRow = Utils.findRequiredViewAsType(source, R.id.linearLayoutForHeaderRow, "field 'linearLayoutForHeaderRow'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterprisePreviewActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.linearLayoutForHeaderRow = null;
  }
}
