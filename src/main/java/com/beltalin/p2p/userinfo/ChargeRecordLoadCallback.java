/*
 * Handles the reply to one request for top-up records. The base class gets the list, state view
 * and adapter, and a good reply passes its page number to the activity.
 */
package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.ListLoadCallback;

/**
 * One page of the top-up records arrived: it is shown.
 */
class ChargeRecordLoadCallback extends ListLoadCallback {
    private final ChargeRecordActivity activity;
    /**
     * The page fixed when the request was made, so the rows are applied as that page even if other
     * loads ran since.
     */
    private final int page;

    ChargeRecordLoadCallback(ChargeRecordActivity activity, int page) {
        super(activity.listView, activity.stateView, activity.adapter);
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onResponseOK() {
        activity.updateRecords(page);
    }
}
