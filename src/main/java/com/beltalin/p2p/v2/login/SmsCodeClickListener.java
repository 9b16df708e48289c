/*
 * Tapping a code-type choice stores its type on the register screen, dismisses the dialog and then
 * requests a code. The one-argument constructor fixes the type to SMS, and the voice subclass
 * passes its own type.
 */
package com.beltalin.p2p.v2.login;

import android.view.View;

import api.PwdRequester;

/**
 * The code-type dialog's SMS choice: the code is requested by SMS.
 */
class SmsCodeClickListener implements View.OnClickListener {
    private final RegisterFirstActivity activity;
    private final int codeType;

    SmsCodeClickListener(RegisterFirstActivity activity) {
        this(activity, PwdRequester.CODE_SMS);
    }

    SmsCodeClickListener(RegisterFirstActivity activity, int codeType) {
        this.activity = activity;
        this.codeType = codeType;
    }

    @Override
    public void onClick(View v) {
        activity.codeType = codeType;
        activity.ckCodeDialog.dismiss();
        activity.requestCode();
    }
}
