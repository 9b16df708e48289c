package com.beltalin.p2p.v2.asset;

/**
 * Load-more of the fund flow: the page after the rows shown.
 */
class LoadMoreListener extends RefreshListener {

	LoadMoreListener(FundDetailActivity activity) {
		super(activity);
	}
}
