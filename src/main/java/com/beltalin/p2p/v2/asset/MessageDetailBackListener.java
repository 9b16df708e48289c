/*
 * Click listener that finishes whichever activity it was given, used as a title-bar back button.
 */
package com.beltalin.p2p.v2.asset;

import android.app.Activity;
import android.view.View;

/**
 * The back button of MessageDetailActivity.
 */
class MessageDetailBackListener implements View.OnClickListener {
    private final Activity activity;

    MessageDetailBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
