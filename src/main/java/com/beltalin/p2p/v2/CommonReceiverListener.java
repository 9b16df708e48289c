/*
 * Passes the receiver's callback to the screen that created it: each finishCurrent call finishes
 * that activity.
 */
package com.beltalin.p2p.v2;

import com.beltalin.p2p.CommonReceiver;

/**
 * Closes its screen on the exit broadcast.
 */
class CommonReceiverListener implements CommonReceiver.OperListener {
    private final BaseFragmentActivity activity;

    CommonReceiverListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void finishCurrent() {
        activity.finish();
    }
}
