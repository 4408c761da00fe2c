/*
 * Connects LoginActivity's four view fields to views in its layout and releases them again. The
 * one-argument constructor uses the window's decor view as the search root; the two-argument one
 * looks up each ID there and fails if a view is absent or has the wrong type. unbind nulls the
 * fields and the target, so a second call throws IllegalStateException.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view cannot be found or
    // cast.
    target.editTextEnterpriseId = Utils.findRequiredViewAsType(source, R.id.editTextEnterpriseId, "field 'editTextEnterpriseId'", EditText.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
    target.buttonSignIn = Utils.findRequiredViewAsType(source, R.id.buttonSignIn, "field 'buttonSignIn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextEnterpriseId = null;
    target.editTextEmail = null;
    target.editTextPassword = null;
    target.buttonSignIn = null;
  }
}
