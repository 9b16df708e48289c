package com.beltalin.p2p.widget;

/**
 * Redraws VerticalScrollTextView, on the main thread, after ScrollTask moved to the next
 * announcement.
 */
class ScrollRunnable implements Runnable {
	private final VerticalScrollTextView view;

	ScrollRunnable(VerticalScrollTextView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}
