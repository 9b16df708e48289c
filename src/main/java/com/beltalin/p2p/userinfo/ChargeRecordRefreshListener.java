package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.ListPager;

/**
 * Paging of the top-up records: pull to refresh and a tap on the empty or no-network view load
 * page 1, load-more the next page.
 */
class ChargeRecordRefreshListener extends ListPager {
    private final ChargeRecordActivity activity;

    ChargeRecordRefreshListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void loadPage(int page) {
        activity.loadRecords(page);
    }

    @Override
    protected int rowCount() {
        return activity.adapter.getCount();
    }
}
