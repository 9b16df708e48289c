package com.beltalin.p2p.v2.userinfo.set;

import android.app.Activity;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.AppUtils;

/**
 * The pay password is set (the requester keeps it on the user): the screen closes.
 */
class SetPwdCallback implements CallBackListener {
    private final Activity activity;
    private final int message;

    SetPwdCallback(SetPayPwdActivity activity) {
        this(activity, R.string.v2_succ_set_pay_pwd);
    }

    SetPwdCallback(Activity activity, int message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onResponseOK() {
        AppUtils.showToast(activity, message);
        activity.finish();
    }

    @Override
    public void onResponseErro(int code) {
    }
}
