/*
 * Binds six views of EnterpriseEditSheetActivity into its fields through ButterKnife and clears
 * them again on unbind. The one-argument constructor searches the activity's whole window, while
 * the two-argument one searches any given root view, looks up each id and casts it to the field's
 * type. A missing or wrongly typed view fails inside the constructor, so the activity never holds
 * a partial set. Calling unbind a second time throws.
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

public class EnterpriseEditSheetActivity_ViewBinding implements Unbinder {
  private EnterpriseEditSheetActivity target;

  @UiThread
  public EnterpriseEditSheetActivity_ViewBinding(EnterpriseEditSheetActivity target) {
    // The decor view is the window's top view, so the lookup covers the whole content layout set
    // by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnterpriseEditSheetActivity_ViewBinding(EnterpriseEditSheetActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.filterFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.filterFloatingActionButton, "field 'filterFloatingActionButton'", FloatingActionButton.class);
    target.linearLayoutForm = Utils.findRequiredViewAsType(source, R.id.linearLayoutForm, "field 'linearLayoutForm'", LinearLayout.class);
    target.editTextSheetName = Utils.findRequiredViewAsType(source, R.id.editTextSheetName, "field 'editTextSheetName'", EditText.class);
    target.textViewAddClickMessage = Utils.findRequiredViewAsType(source, R.id.textViewAddClickMessage, "field 'textViewAddClickMessage'", TextView.class);
    target.scrollViewMain = Utils.findRequiredViewAsType(source, R.id.scrollViewMain, "field 'scrollViewMain'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterpriseEditSheetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call meets the null check above
    // and throws.
    this.target = null;

    target.toolbar = null;
    target.filterFloatingActionButton = null;
    target.linearLayoutForm = null;
    target.editTextSheetName = null;
    target.textViewAddClickMessage = null;
    target.scrollViewMain = null;
  }
}
