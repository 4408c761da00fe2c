/*
 * Binds the four views that EditRowActivity uses by id. The one-argument constructor searches
 * under the window's decor view. The two-argument constructor assigns each view to its field
 * through Utils.findRequiredViewAsType, which throws when a view is missing. unbind sets those
 * fields to null and throws IllegalStateException if called a second time.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class EditRowActivity_ViewBinding implements Unbinder {
  private EditRowActivity target;

  @UiThread
  public EditRowActivity_ViewBinding(EditRowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditRowActivity_ViewBinding(EditRowActivity target, View source) {
    this.target = target;

    target.linearLayoutForm = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'linearLayoutForm'", LinearLayout.class);
    target.buttonUpdate = Utils.findRequiredViewAsType(source, R.id.buttonUpdate, "field 'buttonUpdate'", Button.class);
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.buttonCancel, "field 'buttonCancel'", Button.class);
    target.floatingActionButtonScan = Utils.findRequiredViewAsType(source, R.id.fabScan, "field 'floatingActionButtonScan'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above.
    this.target = null;

    target.linearLayoutForm = null;
    target.buttonUpdate = null;
    target.buttonCancel = null;
    target.floatingActionButtonScan = null;
  }
}
