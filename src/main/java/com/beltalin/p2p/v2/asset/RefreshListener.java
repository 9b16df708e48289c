package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Pull to refresh, and a tap on the empty or no-network view: the fund flow from page 1, with the
 * filter chosen.
 */
class RefreshListener implements PullToRefreshListView.OnRefreshListener, ListStateHelper.OnRetryListener {
	private final FundDetailActivity activity;

	RefreshListener(FundDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadPage(1);
	}

	@Override
	public void onRetry() {
		onRefresh();
	}
}
