package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * A later page of messages came: it is added below the rows (onDataLoaded appends for any page
 * but 1).
 */
class LoadMoreCallback implements CallBackListener {
    private final MessageActivity activity;

    LoadMoreCallback(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseOK() {
        activity.onDataLoaded(2);
    }

    @Override
    public void onResponseErro(int code) {
        activity.listView.completeRefresh();
    }
}
