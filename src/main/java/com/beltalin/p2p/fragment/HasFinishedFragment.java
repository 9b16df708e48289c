/*
 * Lists the current user's finished investments in a pull-to-refresh list that pages through
 * results, with no action on tapping a row. initLayout wires pull-down (reload page 1) and
 * load-more, builds the adapter, then calls initData. onResume requests page 1 only while the
 * service holds no list. Responses replace or append adapter data and tell the list whether
 * another page may exist.
 */
package com.beltalin.p2p.fragment;

import android.content.Context;
import android.view.View;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.MyInvestAdapter;
import com.beltalin.p2p.entity.IInvestment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.userinfo.MyInvestActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.PullToRefreshListView;

/**
 * 已结束 Fragment
 */
public class HasFinishedFragment extends BaseFragment {
	private static String TAG = MyInvestActivity.class.getSimpleName();
	private IInvestment mIInvestment;
	private MyInvestAdapter mAdapter;  //展示数据
	private Context mContext;	//上下文
	private PullToRefreshListView mListView;
	private String mUserName;//用户名
	private View mEmpty; // 空view

	@Override
	public String initContent() {
		return "HasFinishedFragment";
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
				// Load-more does nothing until a first response has filled the service's list.
				if (mIInvestment.getInvestmentlist() != null) {
					// If PAGE_SIZE were 10, 30 rows would request page 4. 27 rows means the last
					// page was short, so nothing more is requested.
					int currentIndex = mAdapter.getData() == null ? 0 : mAdapter.getData().size();
					if (currentIndex % Constants.PAGE_SIZE == 0) {
						requestData(currentIndex / Constants.PAGE_SIZE + 1);
					}
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {	//加载第一页数据
				requestData(1);
			}
		});
		mAdapter = new MyInvestAdapter(mContext);
		mAdapter.setLayoutRes(R.layout.list_item_my_invest_has_finished);
		mListView.setAdapter(mAdapter);
		mEmpty = v.findViewById(R.id.empty);
		mListView.setEmptyView(mEmpty);
		initData();
	}

	/**
	 * Must run before onResume, which reads mIInvestment. getCurrentUser() has to return a user,
	 * or this throws.
	 */
	private void initData() {
		mIInvestment = new InvestmentImpl();
		mUserName =P2PApplication.getInstance().getCurrentUser().getUserName();
	}

	@Override
	public void onResume() {
		// Only the first resume after creation triggers a load. Later ones keep the rows already
		// shown.
		if (mIInvestment.getInvestmentlist() == null) {
			requestData(1);
		}
		super.onResume();
	}

	/**
	 * 请求数据
	 * @param pageNum 要加载页数
	 */
	public void requestData(final int pageNum) {
		// 3 is the status code sent for finished investments. The adapter is given mode 2 below.
		mIInvestment.queryTrade(mUserName, pageNum, 3, new CallBackListener() {

			@Override
			public void onResponseOK() {
				if (pageNum == 1) {
					mAdapter.setData(2, mIInvestment.getInvestmentlist());
				} else {
					mAdapter.addData(2, mIInvestment.getInvestmentlist());
				}
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// A full page keeps load-more enabled, and a short page ends it.
				mListView.onLoadComplete(mIInvestment.getInvestmentlist().size() == Constants.PAGE_SIZE);
			}

			@Override
			public void onResponseErro(int erroid) {
				// The refresh indicator stops and the existing rows remain.
				mListView.onRefreshComplete();
			}
		}, TAG);
	}

}
