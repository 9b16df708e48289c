package com.beltalin.p2p.v2.userinfo;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.AppUtils;

/**
 * A code was sent; the requester has kept its id on the user. When the server refuses, the
 * countdown stops and the button can be used again (the server's message is already shown).
 */
class SendCodeCallback implements CallBackListener {
        private final BindPhoneActivity activity;

        SendCodeCallback(BindPhoneActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onResponseOK() {
                AppUtils.showToast(activity, R.string.succ_get_ckcode);
        }

        @Override
        public void onResponseErro(int code) {
                activity.countDownTimer.cancel();
                activity.countDownTimer.onFinish();
        }
}
