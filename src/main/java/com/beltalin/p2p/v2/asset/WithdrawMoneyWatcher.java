package com.beltalin.p2p.v2.asset;

/**
 * The withdrawal amount, kept to two decimals like the top-up amount.
 */
class WithdrawMoneyWatcher extends MoneyTextWatcher {

	WithdrawMoneyWatcher(WithDrawActivity activity) {
	}
}
