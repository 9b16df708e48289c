package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.ListLoadCallback;

/**
 * One page of the fund flow arrived: it is shown.
 */
class FundDetailCallback extends ListLoadCallback {
	private final FundDetailActivity activity;
	private final int page;

	FundDetailCallback(FundDetailActivity activity, int page) {
		super(activity.listView, activity.stateHelper, activity.adapter);
		this.activity = activity;
		this.page = page;
	}

	@Override
	public void onResponseOK() {
		activity.onDataLoaded(page);
	}
}
