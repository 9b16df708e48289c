package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * The withdrawal's answer: the result page, with the server's reason when it failed. The new
 * balance is already in the user.
 */
class SubmitCallback implements CallBackListener {
	private final WithDrawActivity activity;

	SubmitCallback(WithDrawActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponseOK() {
		activity.showResult(true, activity.withdrawApi.getMessage());
	}

	@Override
	public void onResponseErro(int code) {
		activity.showResult(false, activity.withdrawApi.getMessage());
	}
}
