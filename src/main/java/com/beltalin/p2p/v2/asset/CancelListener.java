package com.beltalin.p2p.v2.asset;

/**
 * Cancel in the pay-password dialog of a withdrawal: closes it.
 */
class CancelListener extends CancelPwdListener {

	CancelListener(WithDrawActivity activity) {
		super(activity.payPwdDialog);
	}
}
