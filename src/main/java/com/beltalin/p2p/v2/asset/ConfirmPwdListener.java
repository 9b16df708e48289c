package com.beltalin.p2p.v2.asset;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.beltalin.p2p.R;

import util.AppUtils;

/**
 * OK in the pay-password dialog of a top-up: the typed password goes with the top-up, and the
 * server checks it. An empty one is asked for again.
 */
class ConfirmPwdListener implements View.OnClickListener {
	private ChargeActivity activity;
	private final Dialog dialog;
	private final EditText pwdView;

	ConfirmPwdListener(ChargeActivity activity, EditText pwdView) {
		this(activity.payDialog, pwdView);
		this.activity = activity;
	}

	ConfirmPwdListener(Dialog dialog, EditText pwdView) {
		this.dialog = dialog;
		this.pwdView = pwdView;
	}

	@Override
	public void onClick(View v) {
		String pwd = pwdView.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			pwdView.requestFocus();
			AppUtils.showToast(v.getContext(), R.string.error_pwd_empty);
			return;
		}
		dialog.dismiss();
		submit(pwd);
	}

	void submit(String pwd) {
		activity.payToken = pwd;
		activity.submitCharge();
	}
}
