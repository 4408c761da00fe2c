/*
 * Connects SubscriptionBuyActivity's linearLayoutHolder field to the view with id linearLayout and
 * releases it again. The one-argument constructor searches the window's decor view. unbind clears
 * the field and may run only once.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class SubscriptionBuyActivity_ViewBinding implements Unbinder {
  private SubscriptionBuyActivity target;

  @UiThread public SubscriptionBuyActivity_ViewBinding(SubscriptionBuyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionBuyActivity_ViewBinding(SubscriptionBuyActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a LinearLayout; the string names the field in that
    // error.
    target.linearLayoutHolder = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayoutHolder'", LinearLayout.class);
  }

  @Override @CallSuper public void unbind() {
    SubscriptionBuyActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutHolder = null;
  }
}
