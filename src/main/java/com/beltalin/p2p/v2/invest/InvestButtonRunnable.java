package com.beltalin.p2p.v2.invest;

/**
 * Once laid out: the invest button floats over the bottom of the scroll view, so the scrolled
 * content ends above it.
 */
class InvestButtonRunnable implements Runnable {
	private final InvestDetailActivity activity;

	InvestButtonRunnable(InvestDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scrollView.setPadding(0, 0, 0, activity.investButton.getHeight());
	}
}
