package com.beltalin.p2p.v2.asset;

import android.widget.EditText;

/**
 * When the pay-password dialog of a withdrawal shows: the cursor goes to the password.
 */
class ShowListener extends PwdDialogShowListener {

	ShowListener(WithDrawActivity activity, EditText pwdView) {
		super(pwdView);
	}
}
