package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.ListPager;

/**
 * Paging of the withdrawal records: pull to refresh and a tap on the empty or no-network view
 * load page 1, load-more the next page.
 */
class WithdrawRecordPager extends ListPager {
	private final WithDrawRecordActivity activity;

	WithdrawRecordPager(WithDrawRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void loadPage(int page) {
		activity.loadRecords(page);
	}

	@Override
	protected int rowCount() {
		return activity.adapter.getCount();
	}
}
