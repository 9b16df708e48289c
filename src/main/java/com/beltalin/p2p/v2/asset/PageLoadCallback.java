package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * A page of messages came (page 1 replaces the rows); a failed load only ends the refresh.
 */
class PageLoadCallback implements CallBackListener {
    private final MessageActivity activity;
    private final int page;

    PageLoadCallback(MessageActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onResponseOK() {
        activity.onDataLoaded(page);
    }

    @Override
    public void onResponseErro(int code) {
        activity.listView.completeRefresh();
    }
}
