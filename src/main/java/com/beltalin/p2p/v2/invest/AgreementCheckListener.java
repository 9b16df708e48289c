package com.beltalin.p2p.v2.invest;

import android.widget.CompoundButton;

/**
 * The agreement box: the invest button works only while it is ticked.
 */
class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final InvestDetailActivity activity;

	AgreementCheckListener(InvestDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setInvestEnabled(isChecked);
	}
}
