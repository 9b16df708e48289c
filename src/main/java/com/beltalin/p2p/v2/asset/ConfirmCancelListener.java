package com.beltalin.p2p.v2.asset;

/**
 * Cancel in the confirm dialog of a withdrawal: closes it.
 */
class ConfirmCancelListener extends CancelClickListener {

	ConfirmCancelListener(WithDrawActivity activity) {
	}
}
