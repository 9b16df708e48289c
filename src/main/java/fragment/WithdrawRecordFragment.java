/*
 * Shows the withdrawals in one state in a pull-to-refresh list fed by ChargeRecordDataImpl.
 * Refresh, retry and a restored network load page 1, which replaces the rows; reaching the end
 * loads the next page, which is appended. A connectivity receiver is registered on the activity in
 * onCreateView and removed in onDestroyView.
 */
package fragment;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltalin.p2p.NetWorkReceiver;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.ListLoadCallback;
import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;

import adapter.WithdrawRecordAdapter;
import data.ChargeRecordData;
import data.ChargeRecordDataImpl;

/**
 * A page of the user's withdrawals in one state (argument "extra_withdraw_status": 1 being paid
 * out, 2 failed, 3 paid out), 20 at a time, newest first. It shows when the network is gone and
 * loads again when it is back. Its requests carry its screen's tag, which the screen cancels.
 */
public class WithdrawRecordFragment extends InvestFragment {

	private int status;
	private String tag;
	private PullToRefreshListView listView;
	private ListStateHelper stateHelper;
	private WithdrawRecordAdapter adapter;
	private final ChargeRecordData recordData = new ChargeRecordDataImpl();
	private NetWorkReceiver networkReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_withdraw_record, container, false);
		status = getArguments().getInt("extra_withdraw_status");
		tag = getActivity().getClass().getSimpleName();
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		adapter = new WithdrawRecordAdapter(getActivity());
		listView.setAdapter(adapter);
		stateHelper = new ListStateHelper(getActivity(), listView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadRecords(1);
			}
		});
		listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more is only on after a full page, so the row count over PAGE_SIZE is the
				// number of pages shown: two full pages ask for page 3.
				loadRecords(adapter.getCount() / Constants.PAGE_SIZE + 1);
			}
		});
		stateHelper.setListener(new ListStateHelper.OnRetryListener() {
			@Override
			public void onRetry() {
				loadRecords(1);
			}
		});
		networkReceiver = new NetWorkReceiver();
		networkReceiver.setNetWorkOperListener(new NetWorkReceiver.DoNetWorkOperListener() {
			@Override
			public void networkOk() {
				stateHelper.setState(ListStateHelper.STATE_NORMAL);
				loadRecords(1);
			}

			@Override
			public void networkBroken() {
				stateHelper.setState(ListStateHelper.STATE_NO_NETWORK);
			}
		});
		getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		loadRecords(1);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView; without it the receiver would outlive the
		// view and keep calling loadRecords on a view that is gone.
		getActivity().unregisterReceiver(networkReceiver);
		super.onDestroyView();
	}

	private void loadRecords(final int page) {
		recordData.loadRecords(1, P2PApplication.getInstance().getUserInfo().getUserId(), page, status,
				new ListLoadCallback(listView, stateHelper, adapter) {
					// Only onResponseOK is overridden, so ListLoadCallback keeps its own handling
					// of the other replies; the final page tells showRecords whether to replace or
					// append.
					@Override
					public void onResponseOK() {
						showRecords(page);
					}
				}, tag);
	}

	private void showRecords(int page) {
		if (page == 1) {
			adapter.setData(recordData.getRecords());
		} else {
			adapter.addData(recordData.getRecords());
		}
		adapter.notifyDataSetChanged();
		listView.completeRefresh();
		// A page shorter than PAGE_SIZE is the last one; when the total is an exact multiple, one
		// more request returns an empty page and then turns load-more off.
		listView.setLoadMoreEnabled(recordData.getRecords().size() == Constants.PAGE_SIZE);
		// Checks the adapter, not the page, so an empty later page keeps the rows already shown.
		if (adapter.getCount() == 0) {
			stateHelper.setState(ListStateHelper.STATE_EMPTY);
		}
	}
}
