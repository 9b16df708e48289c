package com.beltalin.p2p.v2.invest;

/**
 * Scrolls the loan detail to its second page, the tabs, which then fill the view.
 */
class ScrollBottomRunnable implements Runnable {
	private final InvestDetailActivity activity;

	ScrollBottomRunnable(InvestDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scrollView.smoothScrollTo(0, activity.firstDetailView.getHeight());
		activity.flag = 1;
	}
}
