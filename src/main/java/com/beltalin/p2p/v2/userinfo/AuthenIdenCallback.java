package com.beltalin.p2p.v2.userinfo;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.AppUtils;

/**
 * The server's verdict is kept as the identity status: passed closes the screen, else the user
 * is told and may correct the fields.
 */
class AuthenIdenCallback implements CallBackListener {
        private final AuthenIdenActivity activity;

        AuthenIdenCallback(AuthenIdenActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onResponseOK() {
                if (activity.userInfo.getIdenStatus() == 1) {
                        AppUtils.showToast(activity, R.string.succ_authen_name);
                        activity.finish();
                } else {
                        AppUtils.showToast(activity, R.string.error_identi_not_pass);
                }
        }

        @Override
        public void onResponseErro(int code) {
        }
}
