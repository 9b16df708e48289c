package com.beltalin.p2p.widget;

/**
 * VerticalScrollTextView's ticker, on its own thread: every few seconds the next announcement
 * (after the last, the first again), shown through the view's handler.
 */
class ScrollTask implements Runnable {
	/**
	 * How long one announcement stays.
	 */
	static final long INTERVAL = 3000;

	private final VerticalScrollTextView view;

	ScrollTask(VerticalScrollTextView view) {
		this.view = view;
	}

	@Override
	public void run() {
		while (view.scrolling) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			if (view.getListSize() > 0) {
				view.selectItem((view.getSelectedIndex() + 1) % view.getListSize());
			}
			view.handler.post(view.scrollRunnable);
		}
	}
}
