package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * The end of the coupon list was reached: the next page of the coupons shown.
 */
class CouponLoadListener implements PullToRefreshListView.OnLoadListener {
    private final CouponActivity activity;

    CouponLoadListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoad() {
        activity.loadCoupons(activity.adapter.getCount() / Constants.PAGE_SIZE + 1, activity.showingOutdated ? -1 : 1);
    }
}
