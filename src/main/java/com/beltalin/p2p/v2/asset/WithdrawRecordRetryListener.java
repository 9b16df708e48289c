package com.beltalin.p2p.v2.asset;

/**
 * A tap on the empty or no-network view of the withdrawal records: page 1 again.
 */
class WithdrawRecordRetryListener extends WithdrawRecordPager {

	WithdrawRecordRetryListener(WithDrawRecordActivity activity) {
		super(activity);
	}
}
