package com.beltalin.p2p.v2.asset;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel in the pay-password dialog of a top-up: closes it.
 */
class CancelPwdListener implements View.OnClickListener {
	private final Dialog dialog;

	CancelPwdListener(ChargeActivity activity) {
		this(activity.payDialog);
	}

	CancelPwdListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
