package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.ListStateHelper;

/**
 * The button of the "no usable coupons" view: the outdated coupons instead.
 */
class CouponStateActionListener implements ListStateHelper.OnActionListener {
    private final CouponActivity activity;

    CouponStateActionListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.showingOutdated = true;
        activity.stateView.setState(ListStateHelper.STATE_NORMAL);
        activity.loadCoupons(1, -1);
    }
}
