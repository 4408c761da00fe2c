/*
 * Connects four fields of EnterpriseEditRowActivity (the form container, the update and cancel
 * buttons, and the scan button) to views by id, and clears them on unbind. The one-argument
 * constructor searches from the window's decor view, so the content view must be set first. unbind
 * may run only once; the second call throws IllegalStateException.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class EnterpriseEditRowActivity_ViewBinding implements Unbinder {
  private EnterpriseEditRowActivity target;

  @UiThread
  public EnterpriseEditRowActivity_ViewBinding(EnterpriseEditRowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnterpriseEditRowActivity_ViewBinding(EnterpriseEditRowActivity target, View source) {
    this.target = target;

    // The mainLayoutContainer field is bound to the view with id linearLayoutForm, the same id the
    // create-sheet screen uses for its form.
    target.mainLayoutContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'mainLayoutContainer'", LinearLayout.class);
    target.buttonUpdate = Utils.findRequiredViewAsType(source, R.id.buttonUpdate, "field 'buttonUpdate'", Button.class);
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.buttonCancel, "field 'buttonCancel'", Button.class);
    target.floatingActionButtonScan = Utils.findRequiredViewAsType(source, R.id.fabScan, "field 'floatingActionButtonScan'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterpriseEditRowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so any later unbind call
    // fails the null check.
    this.target = null;

    target.mainLayoutContainer = null;
    target.buttonUpdate = null;
    target.buttonCancel = null;
    target.floatingActionButtonScan = null;
  }
}
