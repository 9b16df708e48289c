package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.CallBackListener;

import data.FeeRule;

/**
 * The withdrawal fee rule arrived: the screen computes the fee with it and tells it under the
 * amount. Without it the fee counts as 0 on the phone.
 */
class WithdrawFeeCallback implements CallBackListener {
	private final WithDrawActivity activity;

	WithdrawFeeCallback(WithDrawActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponseOK() {
		FeeRule rule = activity.withdrawApi.getFeeRule();
		activity.feeRule = rule;
		if (rule.getType() == 0) {
			activity.specificationView.setText(activity.getString(R.string.fee_rate0, rule.getRate()));
		} else if (rule.getType() == 1) {
			activity.specificationView.setText(activity.getString(R.string.fee_rate1, rule.getRate(),
					rule.getMaxFee(), rule.getMinFee()));
		}
	}

	@Override
	public void onResponseErro(int code) {
	}
}
