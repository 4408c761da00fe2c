/*
 * Fills StoreActivity's annotated view fields with views looked up by ID, and clears those fields
 * again on unbind. Each lookup is required, so a missing or wrongly typed view fails at bind time,
 * and the error message names the field.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class StoreActivity_ViewBinding implements Unbinder {
  private StoreActivity target;

  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target) {
    // Searches from the window's decor view, so setContentView must already have run, as it does
    // in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textViewProUserPrice = Utils.findRequiredViewAsType(source, R.id.pro_user_price, "field 'textViewProUserPrice'", TextView.class);
    target.textViewproPlusUserPrice = Utils.findRequiredViewAsType(source, R.id.pro_plus_user_price, "field 'textViewproPlusUserPrice'", TextView.class);
    target.textViewCutOffPrice = Utils.findRequiredViewAsType(source, R.id.cut_off_price, "field 'textViewCutOffPrice'", TextView.class);
    target.buttonPro = Utils.findRequiredViewAsType(source, R.id.buttonPro, "field 'buttonPro'", Button.class);
    target.buttonProPlus = Utils.findRequiredViewAsType(source, R.id.buttonProPlus, "field 'buttonProPlus'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreActivity target = this.target;
    // unbind can only succeed once. The first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textViewProUserPrice = null;
    target.textViewproPlusUserPrice = null;
    target.textViewCutOffPrice = null;
    target.buttonPro = null;
    target.buttonProPlus = null;
  }
}
