package com.beltalin.p2p.v2.asset;

/**
 * A tap on the empty or no-network view of the fund flow: page 1 again.
 */
class FilterSelectedListener extends RefreshListener {

	FilterSelectedListener(FundDetailActivity activity) {
		super(activity);
	}
}
