package com.beltalin.p2p.userinfo;

/**
 * Load-more of the top-up records: the page after the rows shown.
 */
class ChargeRecordLoadListener extends ChargeRecordRefreshListener {

    ChargeRecordLoadListener(ChargeRecordActivity activity) {
        super(activity);
    }
}
