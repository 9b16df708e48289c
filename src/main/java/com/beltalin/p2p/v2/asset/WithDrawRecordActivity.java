/*
 * Shows a paged list of the user's withdrawal records and their total amount. initData attaches
 * load-more, pull-to-refresh and retry helpers, sets the list state from network availability, and
 * requests page 1. loadRecords sends the request for one page, and onRecordsLoaded applies that
 * page from the api's latest records: page 1 replaces the list and the total, and later pages
 * append. When the network returns, the list goes back to the normal state and reloads from page
 * 1.
 */
package com.beltalin.p2p.v2.asset;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;

import adapter.WithdrawRecordAdapter;
import data.ChargeRecordData;
import data.ChargeRecordDataImpl;
import net.endlessstudio.xhtmlparser.HtmlParser;
import util.AppUtils;

public class WithDrawRecordActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = WithDrawRecordActivity.class.getSimpleName();

	PullToRefreshListView listView;
	WithdrawRecordAdapter adapter;
	ListStateHelper statusView;

	private TextView totalAmountView;
	private HtmlParser parser;

	Context context;
	ChargeRecordData api;

	/**记录刷新时间*/
	long lastRefreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_withdraw_record);
		initViews();
		initData();
	}

	private void initViews(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.withdraw_record);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		totalAmountView = (TextView) findViewById(R.id.total_amt);
	}
	private void initData() {
		context = this;
		api = new ChargeRecordDataImpl();
		// The total-amount string resource goes through parser.parseText before it is shown.
		parser = new HtmlParser(null);
		listView.setOnLoadListener(new WithdrawRecordLoadListener(this));
		listView.setOnRefreshListener(new WithdrawRecordPager(this));
		statusView = new ListStateHelper(context, listView);
		// With no network the list starts in the no-network state, though page 1 is still
		// requested.
		statusView.setState(P2PApplication.getInstance().isNetworkAvailable() ? ListStateHelper.STATE_NORMAL : ListStateHelper.STATE_NO_NETWORK);
		statusView.setOnRetryListener(new WithdrawRecordRetryListener(this));
		adapter = new WithdrawRecordAdapter(context);
		listView.setAdapter(adapter);
		// The total is shown at once from whatever the api holds, and page 1 overwrites it later.
		totalAmountView.setText(parser.parseText(context.getString(R.string.v2_withdraw_record_total_amt, AppUtils.formatMoney(api.getTotalAmount()))));
		lastRefreshTime = System.currentTimeMillis();
		loadRecords(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	final void loadRecords(int page) {
		// page is passed both to the request and to WithdrawRecordCallback.
		api.loadRecords(1, P2PApplication.getInstance().getUserInfo(this).getUserId(), page, -1, new WithdrawRecordCallback(this, page), TAG);
	}

	final void onRecordsLoaded(int page) {
		// 第一页替换数据，其余页追加
		if (1 == page) {
			adapter.setData(api.getRecords());
			totalAmountView.setText(parser.parseText(context.getString(R.string.v2_withdraw_record_total_amt, AppUtils.formatMoney(api.getTotalAmount()))));
		} else {
			adapter.addData(api.getRecords());
		}
		adapter.notifyDataSetChanged();
		// Ends the pull indicator for both refresh and load-more results.
		listView.onRefreshComplete();
		int size = api.getRecords() == null ? 0 : api.getRecords().size();
		// Load-more stays on only after a full page: with a page size of 10, receiving 7 records
		// marks the last page.
		listView.setLoadMoreEnabled(size == Constants.PAGE_SIZE);
		// Only a fully empty adapter switches to the empty state, and a non-empty result does not
		// reset the state here.
		if (adapter.getCount() == 0) {
			statusView.setState(ListStateHelper.STATE_EMPTY);
		}
	}

	@Override
	public void onClick(View v) {
		if(R.id.back_btn == v.getId()){
			onBackPressed();
		}
	}
	@Override
	protected void onNetworkUnavailable() {
		super.onNetworkUnavailable();
		statusView.setState(ListStateHelper.STATE_NO_NETWORK);
	}

	@Override
	protected void onNetworkAvailable() {
		super.onNetworkAvailable();
		statusView.setState(ListStateHelper.STATE_NORMAL);
		if(null == api){
			api = new ChargeRecordDataImpl();
		}
		lastRefreshTime = System.currentTimeMillis();
		// Reloading page 1 replaces any records listed before the network was lost.
		loadRecords(1);
	}
}
