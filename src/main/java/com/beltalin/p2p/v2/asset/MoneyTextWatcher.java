package com.beltalin.p2p.v2.asset;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an amount to two decimals: what is typed after the second one is dropped.
 */
class MoneyTextWatcher implements TextWatcher {

	MoneyTextWatcher(ChargeActivity activity) {
	}

	MoneyTextWatcher() {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int dot = s.toString().indexOf('.');
		if (dot >= 0 && s.length() > dot + 3) {
			s.delete(dot + 3, s.length());
		}
	}
}
