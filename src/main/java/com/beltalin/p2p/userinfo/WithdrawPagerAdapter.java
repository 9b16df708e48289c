/*
 * Feeds the withdrawal ViewPager with fragments supplied by the caller, one per page, in list
 * order.
 */
package com.beltalin.p2p.userinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the withdrawal records, one a state.
 */
class WithdrawPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList fragments;

    WithdrawPagerAdapter(WithDrawRecordActivity activity, FragmentManager manager, ArrayList fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is raw, so each element must be a Fragment; anything else throws
        // ClassCastException when that page is created.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
