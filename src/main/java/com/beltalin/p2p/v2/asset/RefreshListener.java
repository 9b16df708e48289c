package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.ListPager;

/**
 * Paging of the fund flow, with the filter chosen: pull to refresh and a tap on the empty or
 * no-network view load page 1, load-more the next page.
 */
class RefreshListener extends ListPager {
	private final FundDetailActivity activity;

	RefreshListener(FundDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void loadPage(int page) {
		activity.loadPage(page);
	}

	@Override
	protected int rowCount() {
		return activity.adapter.getCount();
	}
}
