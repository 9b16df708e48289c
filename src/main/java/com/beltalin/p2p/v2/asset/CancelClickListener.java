package com.beltalin.p2p.v2.asset;

import android.content.DialogInterface;

/**
 * Cancel in the confirm dialog of a top-up: closes it.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(ChargeActivity activity) {
	}

	CancelClickListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
