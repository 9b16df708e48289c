package com.beltalin.p2p.v2.login;

import android.content.Intent;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.tast.CallBackListener;

import util.LoadingDialog;

/**
 * The phone and its code passed: the second page gets the register info, and this page is kept
 * in the application's registry so that the second page can close it at the end.
 */
class RegisterCallback implements CallBackListener {
    private final RegisterFirstActivity activity;

    RegisterCallback(RegisterFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseOK() {
        LoadingDialog.hideDialog();
        P2PApplication.getInstance().addActivity(RegisterFirstActivity.TAG, activity);
        Intent intent = new Intent(activity, RegisterSecondActivity.class);
        intent.putExtra("login_user", activity.registerInfo);
        activity.startActivity(intent);
    }

    @Override
    public void onResponseErro(int code) {
        LoadingDialog.hideDialog();
    }
}
