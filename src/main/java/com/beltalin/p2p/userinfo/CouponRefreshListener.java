/*
 * Pull-down handler for the coupon list.
 */
package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Pulled down: the first page of the coupons shown again.
 */
class CouponRefreshListener implements PullToRefreshListView.OnRefreshListener {
    private final CouponActivity activity;

    CouponRefreshListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Stamped before the request is sent, marking when this refresh began.
        activity.lastRefreshTime = System.currentTimeMillis();
        // Status -1 asks for the outdated coupons, the same value CouponStateActionListener uses;
        // otherwise status 1.
        activity.loadCoupons(1, activity.showingOutdated ? -1 : 1);
    }
}
