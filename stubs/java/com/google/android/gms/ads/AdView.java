// Stand-in for Google Mobile Ads / AdMob (com.google.android.gms.ads): the banner view is an empty
// FrameLayout that layouts can hold (attrs adSize/adUnitId in stubs/res/values/attrs.xml); no ad loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
