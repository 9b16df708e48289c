package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * A page of coupons came: it goes into the list of its status. A failed load only ends the
 * refresh.
 */
class CouponLoadCallback implements CallBackListener {
    private final CouponActivity activity;
    private final int page;
    private final int status;

    CouponLoadCallback(CouponActivity activity, int page, int status) {
        this.activity = activity;
        this.page = page;
        this.status = status;
    }

    @Override
    public void onResponseOK() {
        activity.updateCoupons(page, status);
    }

    @Override
    public void onResponseErro(int code) {
        activity.listView.completeRefresh();
    }
}
