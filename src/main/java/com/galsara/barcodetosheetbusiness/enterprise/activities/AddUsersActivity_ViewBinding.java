/*
 * Binds AddUsersActivity's toolbar, user-row container and add-user link to their views by id, and
 * clears them again on unbind.
 */
package com.galsara.barcodetosheetbusiness.enterprise.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsara.barcodetosheetbusiness.R;

public class AddUsersActivity_ViewBinding implements Unbinder {
    private AddUsersActivity target;

    @UiThread
    public AddUsersActivity_ViewBinding(AddUsersActivity target) {
        // Without an explicit root, views are looked up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddUsersActivity_ViewBinding(AddUsersActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type raises an error instead
        // of leaving the field null.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.layoutCreateUsers = Utils.findRequiredViewAsType(source, R.id.layout_user_create_add_user, "field 'layoutCreateUsers'", LinearLayout.class);
        target.textAddUserLayout = Utils.findRequiredViewAsType(source, R.id.text_add_user_add_user, "field 'textAddUserLayout'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddUsersActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.layoutCreateUsers = null;
        target.textAddUserLayout = null;
    }
}
