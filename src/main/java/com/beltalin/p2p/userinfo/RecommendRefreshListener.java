package com.beltalin.p2p.userinfo;

import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Pulled down: the first page of referral records again.
 */
class RecommendRefreshListener implements PullToRefreshListView.OnRefreshListener {
    private final RecomendActivity activity;

    RecommendRefreshListener(RecomendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadRecommend(1);
    }
}
