package com.beltalin.p2p.v2.asset;

import android.view.View;

import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.widget.ListStateHelper;

/**
 * The server deleted all messages: the list empties and shows its empty view, and the menu
 * closes.
 */
class DeleteAllCallback implements CallBackListener {
    private final MessageActivity activity;

    DeleteAllCallback(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseOK() {
        activity.adapter.setData(null);
        activity.adapter.notifyDataSetChanged();
        activity.listView.setLoadMoreEnabled(false);
        activity.stateHelper.setState(ListStateHelper.STATE_EMPTY);
        activity.menuView.setVisibility(View.GONE);
    }

    @Override
    public void onResponseErro(int code) {
    }
}
