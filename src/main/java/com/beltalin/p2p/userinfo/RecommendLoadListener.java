package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * The end of the referral records was reached: the next page.
 */
class RecommendLoadListener implements PullToRefreshListView.OnLoadListener {
    private final RecomendActivity activity;

    RecommendLoadListener(RecomendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoad() {
        activity.loadRecommend(activity.adapter.getCount() / Constants.PAGE_SIZE + 1);
    }
}
