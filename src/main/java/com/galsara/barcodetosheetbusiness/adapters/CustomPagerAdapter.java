/*
 * Supplies the pages of a fragment pager, where positions 0, 1 and 2 map to a pro fragment, a
 * standard-plus fragment and an enterprise sheet-list fragment. Each fragment is created the first
 * time its position is asked for and is kept in a field, so later requests for that position
 * return the same instance. The page count is whatever the caller passes in, and any position from
 * 3 up gets null.
 */
package com.galsara.barcodetosheetbusiness.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.galsara.barcodetosheetbusiness.fragments.ProFragment;
import com.galsara.barcodetosheetbusiness.fragments.StandardPlusFragment;

public class CustomPagerAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;
    private ProFragment proFragment;
    private StandardPlusFragment standardPlusFragment;
    private EnterpriseSheetListFragment enterpriseFragment;

    public CustomPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    /**
     * The pager calls this when it needs a fragment for a page, and each case builds its fragment
     * lazily and then reuses it.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (proFragment != null) {
                    return proFragment;
                } else {
                    proFragment = new ProFragment();
                    return proFragment;
                }
            case 1:
                if (standardPlusFragment != null) {
                    return standardPlusFragment;
                } else {
                    standardPlusFragment = new StandardPlusFragment();
                    return standardPlusFragment;
                }
            case 2:
                if (enterpriseFragment != null) {
                    return enterpriseFragment;
                } else {
                    enterpriseFragment = new EnterpriseSheetListFragment();
                    return enterpriseFragment;
                }

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /**
     * Returns null until getItem(0) has created the pro fragment.
     */
    public ProFragment getProFragment() {
        return proFragment;
    }
}
