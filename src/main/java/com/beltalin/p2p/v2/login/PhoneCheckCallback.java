package com.beltalin.p2p.v2.login;

import android.widget.Toast;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import util.LoadingDialog;

/**
 * The phone check is back; the requester has kept its result on the user, and a taken phone is
 * named at once.
 */
class PhoneCheckCallback implements CallBackListener {
    private final RegisterFirstActivity activity;

    PhoneCheckCallback(RegisterFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseOK() {
        LoadingDialog.hideDialog();
        if (activity.userInfo.getPhoneRegistered() == 1) {
            Toast.makeText(activity, activity.getString(R.string.error_phone_has_used,
                    activity.phoneEdit.getText().toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponseErro(int code) {
        LoadingDialog.hideDialog();
    }
}
