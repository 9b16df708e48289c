package com.beltalin.p2p.activity;

import com.beltalin.p2p.tast.CallBackListener;

import util.LoadingDialog;

/**
 * The answer to signing in: the success dialog with the days and the reward, then the sign-in
 * state is loaded again so the calendar and the button show today signed.
 */
class SignResultListener implements CallBackListener {
	private final SignActivity activity;

	SignResultListener(SignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponseOK() {
		LoadingDialog.hideDialog();
		activity.showSuccessDialog(activity.mApi.getSignResult());
		activity.loadSignInfo();
	}

	@Override
	public void onResponseErro(int code) {
		LoadingDialog.hideDialog();
	}
}
