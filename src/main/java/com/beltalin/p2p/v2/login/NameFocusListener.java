package com.beltalin.p2p.v2.login;

import android.view.View;

/**
 * Leaving the name field with at least 6 characters asks the server whether the name is taken.
 */
class NameFocusListener implements View.OnFocusChangeListener {
    private final RegisterSecondActivity activity;

    NameFocusListener(RegisterSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && activity.nameEdit.getText().length() >= 6) {
            activity.checkNameAvailable();
        }
    }
}
