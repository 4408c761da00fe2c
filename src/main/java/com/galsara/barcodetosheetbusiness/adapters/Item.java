/*
 * Pairs a drawable resource id with a title for one option row, both set once at construction and
 * only read afterwards.
 */
package com.galsara.barcodetosheetbusiness.adapters;

import android.support.annotation.DrawableRes;

public class Item {

    private @DrawableRes int mDrawableRes;
    private String mTitle;

    public Item(@DrawableRes int drawableRes, String title) {
        mDrawableRes = drawableRes;
        mTitle = title;
    }
    public int getDrawableResource() {
        return mDrawableRes;
    }

    public String getTitle() {
        return mTitle;
    }
}
