/*
 * Connects each bound view field of EditSheetActivity to the layout view with the same id, and
 * clears those fields again on unbind. Lookups fail with an error naming the field when a view is
 * missing or has another type.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class EditSheetActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the fields, and set to null once they are cleared.
   */
  private EditSheetActivity target;

  @UiThread
  public EditSheetActivity_ViewBinding(EditSheetActivity target) {
    // Uses the window's decor view as the root, so every bound id is searched in the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditSheetActivity_ViewBinding(EditSheetActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
    target.linearLayoutForm = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'linearLayoutForm'", LinearLayout.class);
    target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
    target.editTextColumnName = Utils.findRequiredViewAsType(source, R.id.editTextColumnName, "field 'editTextColumnName'", EditText.class);
    target.textViewHeadingText = Utils.findRequiredViewAsType(source, R.id.textViewHeadingText, "field 'textViewHeadingText'", TextView.class);
    target.scrollViewForm = Utils.findRequiredViewAsType(source, R.id.scrollViewForm, "field 'scrollViewForm'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSheetActivity target = this.target;
    // A second unbind finds no target and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail.
    this.target = null;

    target.toolbar = null;
    target.filterFloatingActionButton = null;
    target.linearLayoutForm = null;
    target.editTextSheetName = null;
    target.editTextColumnName = null;
    target.textViewHeadingText = null;
    target.scrollViewForm = null;
  }
}
