package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.ListStateHelper;

/**
 * A tap on the coupon list's empty or no-network view: the list shown is loaded again.
 */
class CouponStateListener implements ListStateHelper.OnRetryListener {
    private final CouponActivity activity;

    CouponStateListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.lastRefreshTime = System.currentTimeMillis();
        activity.loadCoupons(1, activity.showingOutdated ? -1 : 1);
    }
}
