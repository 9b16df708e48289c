package com.beltalin.p2p.v2.asset;

import com.beltalin.p2p.widget.ListLoadCallback;

/**
 * One page of the withdrawal records arrived: it is shown.
 */
class WithdrawRecordCallback extends ListLoadCallback {
	private final WithDrawRecordActivity activity;
	private final int page;

	WithdrawRecordCallback(WithDrawRecordActivity activity, int page) {
		super(activity.listView, activity.statusView, activity.adapter);
		this.activity = activity;
		this.page = page;
	}

	@Override
	public void onResponseOK() {
		activity.onRecordsLoaded(page);
	}
}
