package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.tast.CallBackListener;

import util.LoadingDialog;

/**
 * The top-up's answer: the result page, with the server's reason when it failed. The new balance
 * is already in the user.
 */
class PaymentCallback implements CallBackListener {
	private final ChargeActivity activity;

	PaymentCallback(ChargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponseOK() {
		LoadingDialog.hideDialog();
		activity.openResultPage(true, activity.paymentService.getMessage());
	}

	@Override
	public void onResponseErro(int code) {
		LoadingDialog.hideDialog();
		activity.openResultPage(false, activity.paymentService.getMessage());
	}
}
