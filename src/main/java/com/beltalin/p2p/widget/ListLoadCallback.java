package com.beltalin.p2p.widget;

import android.widget.Adapter;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * The callback of one page of a list. When the page fails, the list stops refreshing (so it can
 * load again) and, while it has no rows, shows why: no network, or nothing to show.
 */
public abstract class ListLoadCallback implements CallBackListener {
	private final PullToRefreshListView listView;
	private final ListStateHelper stateHelper;
	private final Adapter adapter;

	protected ListLoadCallback(PullToRefreshListView listView, ListStateHelper stateHelper, Adapter adapter) {
		this.listView = listView;
		this.stateHelper = stateHelper;
		this.adapter = adapter;
	}

	@Override
	public void onResponseErro(int code) {
		listView.completeRefresh();
		if (adapter.getCount() == 0) {
			stateHelper.setState(code == -1 ? ListStateHelper.STATE_NO_NETWORK : ListStateHelper.STATE_EMPTY);
		}
	}
}
