package com.beltalin.p2p.v2.userinfo;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.AppUtils;

/**
 * The phone is bound (the requester has set the phone status): the screen closes.
 */
class BindPhoneCallback implements CallBackListener {
        private final BindPhoneActivity activity;

        BindPhoneCallback(BindPhoneActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onResponseOK() {
                AppUtils.showToast(activity, R.string.succ_authen_phone);
                activity.finish();
        }

        @Override
        public void onResponseErro(int code) {
        }
}
