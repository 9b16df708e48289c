/*
 * Lists the current user's investments that are still being repaid, in a pull-to-refresh list that
 * loads one page at a time, and opens the return-detail screen when a row is tapped. initLayout
 * wires the listeners and the adapter, then initData creates the investment service and reads the
 * user name. onResume asks for page 1 only while the service holds no list yet. Each response
 * either replaces the adapter data (page 1) or appends to it (later pages), and tells the list
 * whether more may follow.
 */
package com.beltalin.p2p.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.MyInvestAdapter;
import com.beltalin.p2p.entity.IInvestment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.userinfo.InvestReturnDetailActivity;
import com.beltalin.p2p.userinfo.MyInvestActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * 回款中 Fragment
 */
public class CashBackingFragment extends BaseFragment {
	/**
	 * Passed as the last argument of every queryTrade call made here.
	 */
	private static String TAG = MyInvestActivity.class.getSimpleName();
	private IInvestment mIInvestment;	//投资管理
	private MyInvestAdapter mAdapter;  //展示数据
	private Context mContext;	//上下文
	private PullToRefreshListView mListView;
	private String mUserName;//用户名
	private View mEmpty; // 空view

	@Override
	public String initContent() {
		return "CashBackingFragment";
	}

	@Override
	public int layoutId() {
		return R.layout.fragment_my_invest_layout;
	}

	@Override
	public void initLayout(View v) {
		mContext = getActivity();
		mListView = (PullToRefreshListView) v.findViewById(R.id.list);
		mListView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Until a first response has filled the service's list, load-more requests
				// nothing.
				if (mIInvestment.getInvestmentlist() != null) {
					// The next page is derived from the item count. If PAGE_SIZE were 10, 20 items
					// would request page 3. 25 items means the last page came back short, so no
					// request is made.
					int currentIndex = mAdapter.getData() == null ? 0 : mAdapter.getData().size();
					if (currentIndex % Constants.PAGE_SIZE == 0) {
						requestData(currentIndex / Constants.PAGE_SIZE + 1);
					}
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {	//刷新第一页数据
				requestData(1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, InvestReturnDetailActivity.class);
				intent.putExtra("investment", mAdapter.getItem((int) id));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.left_enter, 0);
			}
		});
		// The adapter must exist before any response arrives, because onResponseOK writes into it.
		mAdapter = new MyInvestAdapter(mContext);
		mAdapter.setLayoutRes(R.layout.list_item_my_invest_has_finished);
		mListView.setAdapter(mAdapter);
		mEmpty = v.findViewById(R.id.empty);
		mListView.setEmptyView(mEmpty);
		initData();
	}

	private void initData() {
		mIInvestment = new InvestmentImpl();
		// The user from getCurrentUser() must be non-null here, or this throws.
		mUserName =P2PApplication.getInstance().getCurrentUser().getUserName();
	}

	@Override
	public void onResume() {
		// Depends on initLayout having run initData first, or mIInvestment is null here. Later
		// resumes skip the request once a list is held.
		if (mIInvestment.getInvestmentlist() == null) {
			requestData(1);
		}
		super.onResume();
	}

	public void requestData(final int pageNum) {
		// 2 is the status code sent for this tab; the finished tab sends 3.
		mIInvestment.queryTrade(mUserName, pageNum, 2, new CallBackListener() {

			@Override
			public void onResponseOK() {
				// A refresh (page 1) replaces the rows, while later pages are appended. The
				// leading 1 is the adapter's mode for this tab.
				if (pageNum == 1) {
					mAdapter.setData(1, mIInvestment.getInvestmentlist());
				} else {
					mAdapter.addData(1, mIInvestment.getInvestmentlist());
				}
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// A page exactly PAGE_SIZE long tells the list more may follow. A shorter page
				// marks the end of the data.
				mListView.onLoadComplete(mIInvestment.getInvestmentlist().size() == Constants.PAGE_SIZE);
			}

			@Override
			public void onResponseErro(int erroid) {
				// Only the refresh indicator is stopped, so rows already shown stay as they are.
				mListView.onRefreshComplete();
			}
		}, TAG);
	}

}
