package com.beltalin.p2p.widget;

import com.beltalin.p2p.util.Constants;

/**
 * The paging of a list loaded 20 rows a page, for its screen's pull to refresh, load-more and
 * retry (a tap on ListStateHelper's view): a refresh or a retry loads page 1, load-more the page
 * after the rows shown.
 */
public abstract class ListPager implements PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadListener, ListStateHelper.OnRetryListener {

	/**
	 * Loads the page (from 1) of the list.
	 */
	protected abstract void loadPage(int page);

	/**
	 * How many rows the list shows.
	 */
	protected abstract int rowCount();

	@Override
	public void onRefresh() {
		loadPage(1);
	}

	@Override
	public void onRetry() {
		loadPage(1);
	}

	@Override
	public void onLoad() {
		loadPage(rowCount() / Constants.PAGE_SIZE + 1);
	}
}
