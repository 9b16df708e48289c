package com.beltalin.p2p.v2.login;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.AppUtils;

/**
 * A code was sent to the phone in the field: the register info keeps that phone, which later
 * requests resend to. When the server refuses, the countdown stops and the button can be used
 * again (the server's message is already shown).
 */
class SendCodeCallback implements CallBackListener {
    final RegisterFirstActivity activity;

    SendCodeCallback(RegisterFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseOK() {
        activity.registerInfo.setPhone(activity.phoneEdit.getText().toString());
        AppUtils.showToast(activity, R.string.succ_get_ckcode);
    }

    @Override
    public void onResponseErro(int code) {
        activity.countDownTimer.cancel();
        activity.countDownTimer.onFinish();
    }
}
