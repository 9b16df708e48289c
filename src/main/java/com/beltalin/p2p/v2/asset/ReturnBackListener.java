package com.beltalin.p2p.v2.asset;

/**
 * Load-more of the withdrawal records: the page after the rows shown.
 */
class ReturnBackListener extends AgreementClickListener {

	ReturnBackListener(WithDrawRecordActivity activity) {
		super(activity);
	}
}
