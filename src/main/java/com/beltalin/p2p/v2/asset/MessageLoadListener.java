package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * The end of the messages was reached: the next page.
 */
class MessageLoadListener implements PullToRefreshListView.OnLoadListener {
    private final MessageActivity activity;

    MessageLoadListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoad() {
        activity.loadMore(activity.adapter.getCount() / Constants.PAGE_SIZE + 1);
    }
}
