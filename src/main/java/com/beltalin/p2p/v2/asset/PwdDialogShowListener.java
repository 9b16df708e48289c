/*
 * Runs once the pay-password dialog is on screen. It moves focus to the password field and asks
 * the input method to show the keyboard there.
 */
package com.beltalin.p2p.v2.asset;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * When the pay-password dialog shows: the cursor goes to the password, with the keyboard.
 */
class PwdDialogShowListener implements DialogInterface.OnShowListener {
	private final EditText pwdView;

	PwdDialogShowListener(ChargeActivity activity, EditText pwdView) {
		this(pwdView);
	}

	PwdDialogShowListener(EditText pwdView) {
		this.pwdView = pwdView;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Focus comes first because showSoftInput acts on the focused view. SHOW_IMPLICIT lets the
		// system decline to show the keyboard.
		pwdView.requestFocus();
		InputMethodManager manager = (InputMethodManager) pwdView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(pwdView, InputMethodManager.SHOW_IMPLICIT);
	}
}
