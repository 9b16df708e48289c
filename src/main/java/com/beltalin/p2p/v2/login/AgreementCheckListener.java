package com.beltalin.p2p.v2.login;

import android.widget.CompoundButton;

/**
 * Unchecking the agreement disables submit; checking it enables submit when the fields are filled.
 */
class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final RegisterFirstActivity activity;

    AgreementCheckListener(RegisterFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CodeTextWatcher.updateSubmit(activity);
    }
}
