package com.beltalin.p2p.v2.invest;

import com.beltalin.p2p.tast.CallBackListener;

import util.LoadingDialog;

/**
 * The loan detail's login again: the dialog goes. After a login the user's data is the server's,
 * so the next tap on the invest button goes on; a refused login was shown by the request.
 */
class InvestLoginCallback implements CallBackListener {

	InvestLoginCallback(InvestDetailActivity activity) {
	}

	@Override
	public void onResponseOK() {
		LoadingDialog.hideDialog();
	}

	@Override
	public void onResponseErro(int code) {
		LoadingDialog.hideDialog();
	}
}
