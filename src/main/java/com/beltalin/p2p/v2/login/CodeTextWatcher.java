package com.beltalin.p2p.v2.login;

import android.text.Editable;
import android.text.TextUtils;

import com.beltalin.p2p.v2.AfterTextWatcher;

/**
 * Submit is enabled while the phone and the code hold text and the agreement is checked.
 */
class CodeTextWatcher extends AfterTextWatcher {
    private final RegisterFirstActivity activity;

    CodeTextWatcher(RegisterFirstActivity activity) {
        this.activity = activity;
    }

    static void updateSubmit(RegisterFirstActivity activity) {
        activity.submitButton.setEnabled(!TextUtils.isEmpty(activity.phoneEdit.getText())
                && !TextUtils.isEmpty(activity.codeEdit.getText())
                && activity.agreementCheckBox.isChecked());
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmit(activity);
    }
}
