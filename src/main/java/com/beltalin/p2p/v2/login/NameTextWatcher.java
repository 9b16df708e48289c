package com.beltalin.p2p.v2.login;

import android.text.Editable;
import android.text.TextUtils;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.AfterTextWatcher;

/**
 * Register is enabled while the name and the password hold text (the referral code is optional).
 */
class NameTextWatcher extends AfterTextWatcher {
    private final RegisterSecondActivity activity;

    NameTextWatcher(RegisterSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.findViewById(R.id.register_btn).setEnabled(!TextUtils.isEmpty(activity.nameEdit.getText())
                && !TextUtils.isEmpty(activity.pwdEdit.getText()));
    }
}
