package com.beltalin.p2p.v2.login;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.AppUtils;
import util.LoadingDialog;

/**
 * The account is made and logged in: the first page, kept in the registry, and this one close.
 */
class RegisterResultCallback implements CallBackListener {
    private final RegisterSecondActivity activity;

    RegisterResultCallback(RegisterSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseOK() {
        LoadingDialog.hideDialog();
        AppUtils.showToast(activity, R.string.succ_register);
        P2PApplication.getInstance().finishActivity(RegisterFirstActivity.TAG);
        activity.finish();
    }

    @Override
    public void onResponseErro(int code) {
        LoadingDialog.hideDialog();
    }
}
