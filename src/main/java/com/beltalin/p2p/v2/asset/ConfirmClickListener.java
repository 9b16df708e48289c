package com.beltalin.p2p.v2.asset;

import android.content.DialogInterface;

/**
 * OK in the confirm dialog of a top-up: asks for the pay password.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final ChargeActivity activity;

	ConfirmClickListener(ChargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showPasswordDialog();
	}
}
