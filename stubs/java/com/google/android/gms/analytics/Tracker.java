// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): a tracker that drops its hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
