/*
 * Pull-to-refresh on the message list reloads page 1 and records when that refresh started.
 */
package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Pulled down: the first page of messages again.
 */
class MessageRefreshListener implements PullToRefreshListView.OnRefreshListener {
    private final MessageActivity activity;

    MessageRefreshListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Set before the request is made, so it marks the start of this refresh.
        activity.lastLoadTime = System.currentTimeMillis();
        activity.loadPage(1);
    }
}
