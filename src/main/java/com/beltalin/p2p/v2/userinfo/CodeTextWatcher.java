/*
 * Keeps the bind-phone submit button enabled only while both the phone field and the code field
 * hold text.
 */
package com.beltalin.p2p.v2.userinfo;

import android.text.Editable;
import android.text.TextUtils;

import com.beltalin.p2p.v2.AfterTextWatcher;

/**
 * Submit is enabled while the phone and the code hold text.
 */
class CodeTextWatcher extends AfterTextWatcher {
        private final BindPhoneActivity activity;

        CodeTextWatcher(BindPhoneActivity activity) {
                this.activity = activity;
        }

        /**
         * The check is static, so a phone-field watcher can share it. It is recomputed in full
         * each time, so the button state never depends on which field changed.
         */
        static void updateSubmit(BindPhoneActivity activity) {
                activity.submitButton.setEnabled(!TextUtils.isEmpty(activity.phoneEdit.getText())
                                && !TextUtils.isEmpty(activity.codeEdit.getText()));
        }

        @Override
        public void afterTextChanged(Editable s) {
                updateSubmit(activity);
        }
}
