package com.beltalin.p2p.v2.invest;

/**
 * Scrolls the loan detail back to its first page, the loan's terms.
 */
class ScrollTopRunnable implements Runnable {
	private final InvestDetailActivity activity;

	ScrollTopRunnable(InvestDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scrollView.smoothScrollTo(0, 0);
		activity.flag = 0;
	}
}
