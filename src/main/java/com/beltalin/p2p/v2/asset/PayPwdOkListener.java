package com.beltalin.p2p.v2.asset;

import android.widget.EditText;

/**
 * OK in the pay-password dialog of a withdrawal: the typed password goes with the withdrawal, and
 * the server checks it.
 */
class PayPwdOkListener extends ConfirmPwdListener {
	private final WithDrawActivity activity;

	PayPwdOkListener(WithDrawActivity activity, EditText pwdView) {
		super(activity.payPwdDialog, pwdView);
		this.activity = activity;
	}

	@Override
	void submit(String pwd) {
		activity.token = pwd;
		activity.submitWithdraw();
	}
}
