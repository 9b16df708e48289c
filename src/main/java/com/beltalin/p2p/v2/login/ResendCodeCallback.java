package com.beltalin.p2p.v2.login;

import com.beltalin.p2p.R;

import util.AppUtils;

/**
 * A new code went to the phone the first code went to.
 */
class ResendCodeCallback extends SendCodeCallback {

    ResendCodeCallback(RegisterFirstActivity activity) {
        super(activity);
    }

    @Override
    public void onResponseOK() {
        AppUtils.showToast(activity, R.string.succ_get_ckcode);
    }
}
