// Stand-in for Google Mobile Ads / AdMob (com.google.android.gms.ads, <=19 API): nothing to set up,
// as no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
