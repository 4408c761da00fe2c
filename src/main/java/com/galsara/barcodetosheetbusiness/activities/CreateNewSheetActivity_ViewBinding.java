/*
 * Connects CreateNewSheetActivity's view fields to the views of its layout and disconnects them
 * again. The constructors look up each field's view by id in a root view and assign it to the
 * activity, failing when a view is missing or of the wrong type; unbind later sets every field
 * back to null.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

public class CreateNewSheetActivity_ViewBinding implements Unbinder {
  private CreateNewSheetActivity target;

  @UiThread
  public CreateNewSheetActivity_ViewBinding(CreateNewSheetActivity target) {
    // Without an explicit root, the activity window's decor view is searched, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateNewSheetActivity_ViewBinding(CreateNewSheetActivity target, View source) {
    this.target = target;

    // Each lookup names its field in the failure message, so a missing or mistyped view is
    // reported by field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
    target.linearLayoutForm = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'linearLayoutForm'", LinearLayout.class);
    target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
    target.editTextColumnName = Utils.findRequiredViewAsType(source, R.id.editTextColumnName, "field 'editTextColumnName'", EditText.class);
    target.textViewHeadingText = Utils.findRequiredViewAsType(source, R.id.textViewHeadingText, "field 'textViewHeadingText'", TextView.class);
    target.textViewAddClickMessage = Utils.findRequiredViewAsType(source, R.id.textViewAddClickMessage, "field 'textViewAddClickMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateNewSheetActivity target = this.target;
    // A second unbind fails instead of silently doing nothing, because the target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.filterFloatingActionButton = null;
    target.linearLayoutForm = null;
    target.editTextSheetName = null;
    target.editTextColumnName = null;
    target.textViewHeadingText = null;
    target.textViewAddClickMessage = null;
  }
}
