/*
 * Lazily builds and caches one analytics Tracker per Target behind a single process-wide instance.
 * Callers obtain the instance through getInstance, which creates it on first use, then call
 * get(Target) to receive the tracker for that scope. The tracker is built from the app_tracker XML
 * configuration the first time it is asked for and reused afterwards. The static and instance
 * methods are synchronized, so concurrent first calls still produce one instance and one tracker
 * per target.
 */
package com.galsara.barcodetosheetbusiness.classes;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galsara.barcodetosheetbusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages a single application-level Trackers and gives access to them.
 *
 * Use this if you want to use trackers in different scopes.
 */

public class AnalyticsTracker {

    public enum Target {
        APP,
    }

    private static AnalyticsTracker sInstance;
    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private AnalyticsTracker(Context context) {
        // Only the application context is kept, so the long-lived instance never holds on to the
        // activity that first asked for it.
        mContext = context.getApplicationContext();
    }

    /**
     * Once an instance exists, later calls return at once and the context they pass is ignored.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            return ;
        }
        sInstance = new AnalyticsTracker(context.getApplicationContext());
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (sInstance == null) {
            AnalyticsTracker.initialize(context);
        }
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
                    mTrackers.put(target, t);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled Exception" + target);
            }
        }
        return mTrackers.get(target);
    }
}
