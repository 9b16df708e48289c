package com.beltalin.p2p.v2.asset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.beltalin.p2p.userinfo.set.SetTradePwdActivity;

/**
 * "Forgot" in the pay-password dialog: closes it and opens the program's trade password screen,
 * where a new one is set.
 */
class ForgetPwdListener implements View.OnClickListener {
	private final Activity activity;
	private final Dialog dialog;

	ForgetPwdListener(ChargeActivity activity) {
		this(activity, activity.payDialog);
	}

	ForgetPwdListener(WithDrawActivity activity) {
		this(activity, activity.payPwdDialog);
	}

	private ForgetPwdListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.startActivity(new Intent(activity, SetTradePwdActivity.class));
	}
}
