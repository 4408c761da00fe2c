/*
 * Binds the name field and close icon of a FragmentSheetColumn from its inflated layout and clears
 * them on unbind. Both lookups throw an exception naming the field if the id is missing or the
 * view has another type. unbind throws if called a second time, because it drops the fragment
 * before clearing the fields.
 */
package com.galsara.barcodetosheetbusiness.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class FragmentSheetColumn_ViewBinding implements Unbinder {
  private FragmentSheetColumn target;

  @UiThread
  public FragmentSheetColumn_ViewBinding(FragmentSheetColumn target, View source) {
    this.target = target;

    target.editTextColumnNameFragment = Utils.findRequiredViewAsType(source, R.id.editTextColumnNameFragment, "field 'editTextColumnNameFragment'", EditText.class);
    target.imageViewCloseFragment = Utils.findRequiredViewAsType(source, R.id.imageViewCloseFragment, "field 'imageViewCloseFragment'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSheetColumn target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextColumnNameFragment = null;
    target.imageViewCloseFragment = null;
  }
}
