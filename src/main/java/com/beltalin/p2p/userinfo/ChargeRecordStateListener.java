package com.beltalin.p2p.userinfo;

/**
 * A tap on the empty or no-network view of the top-up records: page 1 again.
 */
class ChargeRecordStateListener extends ChargeRecordRefreshListener {

    ChargeRecordStateListener(ChargeRecordActivity activity) {
        super(activity);
    }
}
