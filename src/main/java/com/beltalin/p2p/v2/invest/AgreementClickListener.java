package com.beltalin.p2p.v2.invest;

/**
 * The loan detail's agreement text: opens the loan agreement.
 */
class AgreementClickListener extends com.beltalin.p2p.userinfo.AgreementClickListener {

	AgreementClickListener(InvestDetailActivity activity) {
		super(activity);
	}
}
