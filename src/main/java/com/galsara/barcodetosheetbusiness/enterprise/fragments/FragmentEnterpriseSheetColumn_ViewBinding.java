/*
 * Connects the fragment's six bound view fields to views in an inflated layout and clears them
 * again. The constructor finds each view by id and throws IllegalStateException naming the field
 * if the view is missing or of the wrong type. unbind sets all six fields to null, and a second
 * call throws.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.NDSpinner;

public class FragmentEnterpriseSheetColumn_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the check in unbind uses this to detect a repeated call.
   */
  private FragmentEnterpriseSheetColumn target;

  @UiThread
  public FragmentEnterpriseSheetColumn_ViewBinding(FragmentEnterpriseSheetColumn target,
      View source) {
    this.target = target;

    target.editTextColumnNameFragment = Utils.findRequiredViewAsType(source, R.id.editTextColumnNameFragment, "field 'editTextColumnNameFragment'", EditText.class);
    target.imageViewCloseFragment = Utils.findRequiredViewAsType(source, R.id.imageViewCloseFragment, "field 'imageViewCloseFragment'", ImageView.class);
    target.spinnerColumnType = Utils.findRequiredViewAsType(source, R.id.spinnerColumnType, "field 'spinnerColumnType'", NDSpinner.class);
    target.spinnerColumnValues = Utils.findRequiredViewAsType(source, R.id.spinnerColumnValues, "field 'spinnerColumnValues'", Spinner.class);
    target.checkBoxIsScannable = Utils.findRequiredViewAsType(source, R.id.checkboxIsScannable, "field 'checkBoxIsScannable'", CheckBox.class);
    target.checkBoxIsUnique = Utils.findRequiredViewAsType(source, R.id.checkboxIsUnique, "field 'checkBoxIsUnique'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentEnterpriseSheetColumn target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextColumnNameFragment = null;
    target.imageViewCloseFragment = null;
    target.spinnerColumnType = null;
    target.spinnerColumnValues = null;
    target.checkBoxIsScannable = null;
    target.checkBoxIsUnique = null;
  }
}
