/*
 * Connects CreateEnterpriseSheetActivity's annotated fields to the views in its layout by id, and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as the
 * root, so the activity's content view must already be set, as onCreate does before binding. Each
 * required lookup is labelled with its field name for the error raised when the view is missing or
 * of the wrong type.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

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

public class CreateEnterpriseSheetActivity_ViewBinding implements Unbinder {
  private CreateEnterpriseSheetActivity target;

  @UiThread
  public CreateEnterpriseSheetActivity_ViewBinding(CreateEnterpriseSheetActivity target) {
    // The decor view covers the whole window, so every id in the activity's layout can be found
    // from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateEnterpriseSheetActivity_ViewBinding(CreateEnterpriseSheetActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
    target.linearLayoutForm = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'linearLayoutForm'", LinearLayout.class);
    // Looked up without a type because the field is declared as a plain View.
    target.viewShadowToolBar = Utils.findRequiredView(source, R.id.shadowToolbar, "field 'viewShadowToolBar'");
    target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
    target.textViewHeadingText = Utils.findRequiredViewAsType(source, R.id.textViewHeadingText, "field 'textViewHeadingText'", TextView.class);
    target.textViewAddClickMessage = Utils.findRequiredViewAsType(source, R.id.textViewAddClickMessage, "field 'textViewAddClickMessage'", TextView.class);
    target.scrollViewMain = Utils.findRequiredViewAsType(source, R.id.scrollViewMain, "field 'scrollViewMain'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateEnterpriseSheetActivity target = this.target;
    // Unbinding is allowed once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's views after unbind.
    target.toolbar = null;
    target.filterFloatingActionButton = null;
    target.linearLayoutForm = null;
    target.viewShadowToolBar = null;
    target.editTextSheetName = null;
    target.textViewHeadingText = null;
    target.textViewAddClickMessage = null;
    target.scrollViewMain = null;
  }
}
