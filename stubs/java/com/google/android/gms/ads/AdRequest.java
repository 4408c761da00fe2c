// Stand-in for Google Mobile Ads / AdMob (com.google.android.gms.ads): an ad request, which never
// brings an ad.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
