/*
 * Once the server confirms mark-all-read, every loaded message is flagged read in place, the list
 * is redrawn and the menu closes. A failure changes nothing on screen.
 */
package com.beltalin.p2p.v2.asset;

import android.view.View;

import com.beltalin.p2p.tast.CallBackListener;

import entity.Message;

/**
 * The server marked all messages read: so do the rows, and the menu closes.
 */
class SetAllReadCallback implements CallBackListener {
    private final MessageActivity activity;

    SetAllReadCallback(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseOK() {
        // With no data loaded the loop is skipped, but the list is still redrawn and the menu
        // closed.
        if (activity.adapter.getData() != null) {
            for (Message message : activity.adapter.getData()) {
                message.read = true;
            }
        }
        activity.adapter.notifyDataSetChanged();
        activity.menuView.setVisibility(View.GONE);
    }

    @Override
    public void onResponseErro(int code) {
    }
}
