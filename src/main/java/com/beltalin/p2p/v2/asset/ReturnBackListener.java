package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * Load-more of the withdrawal records: the page after the rows shown (20 a page).
 */
class ReturnBackListener implements PullToRefreshListView.OnLoadListener {
	private final WithDrawRecordActivity activity;

	ReturnBackListener(WithDrawRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoad() {
		activity.loadRecords(activity.adapter.getCount() / 20 + 1);
	}
}
