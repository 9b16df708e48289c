package com.beltalin.p2p.v2.invest;

import com.beltalin.p2p.userinfo.ReturnBackListener;

/**
 * The loan detail's back button.
 */
class BackClickListener extends ReturnBackListener {

	BackClickListener(InvestDetailActivity activity) {
		super(activity);
	}
}
