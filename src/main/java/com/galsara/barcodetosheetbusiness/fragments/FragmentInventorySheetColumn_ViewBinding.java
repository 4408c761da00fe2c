/*
 * Connects a FragmentInventorySheetColumn to the views of its inflated layout and later
 * disconnects them. The constructor looks up six views by id inside the given root view and stores
 * each in a field of the fragment. unbind clears those same six fields and forgets the fragment,
 * so it can run only once per binding.
 */
package com.galsara.barcodetosheetbusiness.fragments;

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

public class FragmentInventorySheetColumn_ViewBinding implements Unbinder {
  private FragmentInventorySheetColumn target;

  /**
   * Must run on the UI thread. Each lookup throws an exception naming the field if the id is
   * absent from source or the view found is not of the requested class.
   */
  @UiThread
  public FragmentInventorySheetColumn_ViewBinding(FragmentInventorySheetColumn target, View source) {
    this.target = target;

    target.editTextColumnNameFragment = Utils.findRequiredViewAsType(source, R.id.editTextColumnNameFragment, "field 'editTextColumnNameFragment'", EditText.class);
    target.imageViewCloseFragment = Utils.findRequiredViewAsType(source, R.id.imageViewCloseFragment, "field 'imageViewCloseFragment'", ImageView.class);
    // The column-type picker must be an NDSpinner in the layout, while the values picker only has
    // to be a plain Spinner.
    target.spinnerColumnType = Utils.findRequiredViewAsType(source, R.id.spinnerColumnType, "field 'spinnerColumnType'", NDSpinner.class);
    target.spinnerColumnValues = Utils.findRequiredViewAsType(source, R.id.spinnerColumnValues, "field 'spinnerColumnValues'", Spinner.class);
    target.checkBoxIsScannable = Utils.findRequiredViewAsType(source, R.id.checkboxIsScannable, "field 'checkBoxIsScannable'", CheckBox.class);
    target.checkBoxIsUnique = Utils.findRequiredViewAsType(source, R.id.checkboxIsUnique, "field 'checkBoxIsUnique'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentInventorySheetColumn target = this.target;
    // Because target is set to null on the next line, a second call finds null here and throws.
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
