// Stand-in for Firebase Analytics (com.google.firebase.analytics): records nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Empty here, unlike Firebase Analytics, which records the current screen.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
