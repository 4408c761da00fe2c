/*
 * Connects PaymentFragment's three view fields to views in the inflated layout, looking each one
 * up by ID, and clears them again on unbind.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class PaymentFragment_ViewBinding implements Unbinder {
  private PaymentFragment target;

  @UiThread
  public PaymentFragment_ViewBinding(PaymentFragment target, View source) {
    this.target = target;

    // Each lookup must find a view with this ID and the expected type; the quoted field name is
    // used in the error when it does not.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_buy_subscription, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.btn_purchase = Utils.findRequiredViewAsType(source, R.id.button_purchase_buy_subscription, "field 'btn_purchase'", Button.class);
    target.recyclerViewPayment = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerViewPayment'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentFragment target = this.target;
    // Bindings can be released only once; a second unbind call throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.btn_purchase = null;
    target.recyclerViewPayment = null;
  }
}
