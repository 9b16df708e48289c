/*
 * Re-runs the identity submit check after every text change. The agreement box's listener calls
 * the same static check, so editing either field and ticking or unticking the box follow one rule.
 */
package com.beltalin.p2p.v2.userinfo;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.AfterTextWatcher;

/**
 * Submit is enabled while the name and the identity number hold text and the agreement is checked.
 */
class IdenTextWatcher extends AfterTextWatcher {
        private final AuthenIdenActivity activity;

        IdenTextWatcher(AuthenIdenActivity activity) {
                this.activity = activity;
        }

        static void updateSubmit(AuthenIdenActivity activity) {
                // The name field is looked up by id on each call rather than kept in a field. An
                // empty identity number, an empty name or an unticked box each keep submit
                // disabled.
                activity.submitButton.setEnabled(!TextUtils.isEmpty(activity.identityEdit.getText())
                                && !TextUtils.isEmpty(((TextView) activity.findViewById(R.id.name)).getText())
                                && activity.agreementCheck.isChecked());
        }

        @Override
        public void afterTextChanged(Editable s) {
                updateSubmit(activity);
        }
}
