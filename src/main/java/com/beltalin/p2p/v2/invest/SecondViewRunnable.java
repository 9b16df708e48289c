package com.beltalin.p2p.v2.invest;

import android.view.ViewGroup;

/**
 * Once laid out: the second page (the tabs and their pages) is as high as what the scroll view
 * shows above the invest button, so that page fills the view when scrolled to.
 */
class SecondViewRunnable implements Runnable {
	private final InvestDetailActivity activity;

	SecondViewRunnable(InvestDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int height = activity.scrollView.getHeight() - activity.investButton.getHeight();
		if (height > 0) {
			ViewGroup.LayoutParams params = activity.secondDetailView.getLayoutParams();
			params.height = height;
			activity.secondDetailView.setLayoutParams(params);
		}
	}
}
