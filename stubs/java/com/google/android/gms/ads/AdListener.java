// Stand-in for Google Mobile Ads / AdMob (com.google.android.gms.ads): ad events the app overrides;
// none is ever fired, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
