package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.ListStateHelper;

/**
 * A tap on the empty or no-network view: the first page of messages again.
 */
class StateChangeListener implements ListStateHelper.OnRetryListener {
    private final MessageActivity activity;

    StateChangeListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.lastLoadTime = System.currentTimeMillis();
        activity.loadPage(1);
    }
}
