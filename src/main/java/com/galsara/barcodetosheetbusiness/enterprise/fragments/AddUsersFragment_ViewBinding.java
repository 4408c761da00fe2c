/*
 * Connects AddUsersFragment's four view fields to views in an inflated root by id, and clears them
 * again. The constructor must run with that root before the fragment uses the fields, and unbind
 * may run only once.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class AddUsersFragment_ViewBinding implements Unbinder {
    private AddUsersFragment target;

    @UiThread
    public AddUsersFragment_ViewBinding(AddUsersFragment target, View source) {
        this.target = target;

        // Throws if the id is missing from the root or the view has a different type; the quoted
        // field name appears in the error.
        target.layoutCreateUsers = Utils.findRequiredViewAsType(source, R.id.layout_user_create_add_user, "field 'layoutCreateUsers'", LinearLayout.class);
        target.textAddUserLayout = Utils.findRequiredViewAsType(source, R.id.text_add_user_add_user, "field 'textAddUserLayout'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_add_user, "field 'progressBar'", ProgressBar.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddUsersFragment target = this.target;
        // target is nulled right after this check, so a second unbind throws instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutCreateUsers = null;
        target.textAddUserLayout = null;
        target.progressBar = null;
        target.scrollView = null;
    }
}
