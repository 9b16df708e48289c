package com.beltalin.p2p.v2;

import android.text.TextWatcher;

/**
 * A TextWatcher of the other version's screens: it acts only once the text has changed
 * (afterTextChanged).
 */
public abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
