/*
 * Binds the AddEnterpriseFragment's five EditText fields to views of the inflated layout by id.
 * The constructor looks up each view in the source view and assigns it to the fragment.
 * ButterKnife's findRequiredViewAsType throws when an id is missing or has another type. unbind
 * sets the fields back to null and forgets the target.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class AddEnterpriseFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind uses that to detect it has already run.
   */
  private AddEnterpriseFragment target;

  @UiThread
  public AddEnterpriseFragment_ViewBinding(AddEnterpriseFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the exception raised when the view cannot be found.
    target.editTextEnterpriseName = Utils.findRequiredViewAsType(source, R.id.editTextEnterpriseName, "field 'editTextEnterpriseName'", EditText.class);
    target.editTextEnterpriseId = Utils.findRequiredViewAsType(source, R.id.editTextEnterpriseId, "field 'editTextEnterpriseId'", EditText.class);
    target.editTextPersonName = Utils.findRequiredViewAsType(source, R.id.editTextPersonName, "field 'editTextPersonName'", EditText.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEnterpriseFragment target = this.target;
    // A second unbind on the same binding throws here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding is marked spent as soon as unbinding starts.
    this.target = null;

    target.editTextEnterpriseName = null;
    target.editTextEnterpriseId = null;
    target.editTextPersonName = null;
    target.editTextEmail = null;
    target.editTextPassword = null;
  }
}
