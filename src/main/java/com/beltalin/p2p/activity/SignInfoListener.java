package com.beltalin.p2p.activity;

import com.beltalin.p2p.tast.CallBackListener;

import util.LoadingDialog;

/**
 * The reloaded sign-in state: it replaces the screen's record and days signed, and the screen
 * shows them.
 */
class SignInfoListener implements CallBackListener {
	private final SignActivity activity;

	SignInfoListener(SignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponseOK() {
		activity.mInfo = activity.mApi.getSignRecord();
		activity.mRecords.clear();
		activity.mRecords.putAll(activity.mInfo.getRecords());
		activity.updateView();
		LoadingDialog.hideDialog();
	}

	@Override
	public void onResponseErro(int code) {
		LoadingDialog.hideDialog();
	}
}
