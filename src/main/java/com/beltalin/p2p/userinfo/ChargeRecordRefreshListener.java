package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Pull to refresh, and a tap on the empty or no-network view: the top-up records from page 1.
 */
class ChargeRecordRefreshListener implements PullToRefreshListView.OnRefreshListener, ListStateHelper.OnRetryListener {
    private final ChargeRecordActivity activity;

    ChargeRecordRefreshListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadRecords(1);
    }

    @Override
    public void onRetry() {
        onRefresh();
    }
}
