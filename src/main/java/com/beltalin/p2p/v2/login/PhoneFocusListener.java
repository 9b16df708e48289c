package com.beltalin.p2p.v2.login;

import android.view.View;

import util.AppUtils;

/**
 * Leaving the phone field with a valid number asks the server whether it is registered.
 */
class PhoneFocusListener implements View.OnFocusChangeListener {
    private final RegisterFirstActivity activity;

    PhoneFocusListener(RegisterFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && AppUtils.isPhoneNumber(activity.phoneEdit.getText().toString())) {
            activity.checkPhoneRegistered();
        }
    }
}
