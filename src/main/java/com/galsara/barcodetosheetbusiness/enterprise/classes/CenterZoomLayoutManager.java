/*
 * Adds nothing to LinearLayoutManager. The constructor only passes the orientation and reverse
 * flag through, so items are laid out exactly as the parent lays them out.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the subscription plan carousel.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
