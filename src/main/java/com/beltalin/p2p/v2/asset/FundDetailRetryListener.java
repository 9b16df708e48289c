package com.beltalin.p2p.v2.asset;

/**
 * A tap on the empty or no-network view of the fund flow: page 1 again.
 */
class FundDetailRetryListener extends RefreshListener {

	FundDetailRetryListener(FundDetailActivity activity) {
		super(activity);
	}
}
