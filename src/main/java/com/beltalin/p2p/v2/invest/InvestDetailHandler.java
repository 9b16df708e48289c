package com.beltalin.p2p.v2.invest;

import android.os.Handler;
import android.os.Looper;

/**
 * The loan detail's main-thread handler: the snaps between its two pages are posted on it once
 * the finger lifts.
 */
class InvestDetailHandler extends Handler {

	InvestDetailHandler(InvestDetailActivity activity) {
		super(Looper.getMainLooper());
	}
}
