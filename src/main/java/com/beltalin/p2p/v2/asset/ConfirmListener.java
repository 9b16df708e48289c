package com.beltalin.p2p.v2.asset;

import android.content.DialogInterface;

/**
 * OK in the confirm dialog of a withdrawal: asks for the pay password.
 */
class ConfirmListener implements DialogInterface.OnClickListener {
	private final WithDrawActivity activity;

	ConfirmListener(WithDrawActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showPayPwdDialog();
	}
}
