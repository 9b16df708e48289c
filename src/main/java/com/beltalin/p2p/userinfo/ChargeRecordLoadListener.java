package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Load-more of the top-up records: the page after the rows shown (20 a page).
 */
class ChargeRecordLoadListener implements PullToRefreshListView.OnLoadListener {
    private final ChargeRecordActivity activity;

    ChargeRecordLoadListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoad() {
        activity.loadRecords(activity.adapter.getCount() / 20 + 1);
    }
}
