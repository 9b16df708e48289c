package com.beltalin.p2p.userinfo;

import android.support.v4.view.ViewPager;

/**
 * Marks the tab of the page the user swiped to (tab n shows page n - 1).
 */
class WithdrawPageChangeListener implements ViewPager.OnPageChangeListener {
    private final WithDrawRecordActivity activity;

    WithdrawPageChangeListener(WithDrawRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectTab(position + 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
