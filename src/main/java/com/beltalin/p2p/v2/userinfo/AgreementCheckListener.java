package com.beltalin.p2p.v2.userinfo;

import android.widget.CompoundButton;

/**
 * Unchecking the agreement disables submit; checking it enables submit when the fields are filled.
 */
class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final AuthenIdenActivity activity;

        AgreementCheckListener(AuthenIdenActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                IdenTextWatcher.updateSubmit(activity);
        }
}
