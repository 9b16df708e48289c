package com.beltalin.p2p.userinfo;

import android.view.View;

/**
 * The back button of the withdrawal records: closes the screen.
 */
class WithdrawBackListener implements View.OnClickListener {
    private final WithDrawRecordActivity activity;

    WithdrawBackListener(WithDrawRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
