package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Load-more of the fund flow: the page after the rows shown (20 a page).
 */
class LoadMoreListener implements PullToRefreshListView.OnLoadListener {
	private final FundDetailActivity activity;

	LoadMoreListener(FundDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoad() {
		activity.loadPage(activity.adapter.getCount() / 20 + 1);
	}
}
