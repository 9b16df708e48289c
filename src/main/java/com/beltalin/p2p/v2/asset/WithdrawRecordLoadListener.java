package com.beltalin.p2p.v2.asset;

/**
 * Load-more of the withdrawal records: the page after the rows shown.
 */
class WithdrawRecordLoadListener extends WithdrawRecordPager {

	WithdrawRecordLoadListener(WithDrawRecordActivity activity) {
		super(activity);
	}
}
