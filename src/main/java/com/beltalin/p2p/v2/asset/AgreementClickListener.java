package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Pull to refresh, and a tap on the empty or no-network view: the withdrawal records from page 1.
 */
class AgreementClickListener implements PullToRefreshListView.OnRefreshListener, ListStateHelper.OnRetryListener {
	private final WithDrawRecordActivity activity;

	AgreementClickListener(WithDrawRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadRecords(1);
	}

	@Override
	public void onRetry() {
		onRefresh();
	}
}
