/*
 * Shows the current user's investments from queryTrade in a pull-to-refresh list with an empty
 * view, one page at a time. initLayout wires the list and then calls initData, which creates the
 * InvestmentImpl and reads the user name every request sends. onResume loads page 1 only while
 * nothing has been fetched, and later pages are appended. Tapping a row loads that investment's
 * details and opens InvestDetailActivity for a result.
 */
package com.beltalin.p2p.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.MyInvestAdapter;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.invest.InvestDetailActivity;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.userinfo.MyInvestActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.widget.PullToRefreshListView;

public class InvestingFragment extends BaseFragment {
	/**
	 * The same tag names both the progress dialog and the requests started here.
	 */
	private static String TAG = MyInvestActivity.class.getSimpleName() ;
	
	private PullToRefreshListView mListView;
	private MyInvestAdapter mAdapter;
	private View mEmpty; 
	private InvestmentImpl mIInvestment ;	
	private Context mContext;
	private String mUserName;
	
	@Override
	public String initContent() {
		return "InvestingFragment";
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
				// The next-page request waits until a first response has filled the list.
				if (mIInvestment.getInvestmentlist() != null) {
					int size = 0;
					if (mAdapter.getData()==null) {
						size = 0;
					}else {
						size = mAdapter.getData().size();
					}
					// only full pages of 20 can have a next page
					if (size % Constants.PAGE_SIZE == 0) {
						// For example, 40 rows requests page 3, while 35 rows requests nothing.
						requestData(size / Constants.PAGE_SIZE + 1);
					}
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData(1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
				DialogAPI.showProgressDialog(getActivity(), TAG, "");
				// The row id, not the click position, is used as the adapter index.
				mIInvestment.queryInvestmentInfo(mAdapter.getItem((int)id).getLoanId(), new CallBackListener() {
					@Override
					public void onResponseOK() {
						DialogAPI.hideDialog();
						Intent i = new Intent();
						i.setClass(getActivity(), InvestDetailActivity.class);
						i.putExtra("extra_invest", mIInvestment.getInvestment());
						startActivityForResult(i, Constants.REQUESTCODE_INVEST);
					}
					@Override
					public void onResponseErro(int erroid) {
						DialogAPI.hideDialog() ;
					}
				}, TAG);
				
			}
		});
		mAdapter = new MyInvestAdapter(mContext);
		mAdapter.setLayoutRes(R.layout.list_item_investing);
		mListView.setAdapter(mAdapter);
		
		mEmpty = v.findViewById(R.id.empty);
		mListView.setEmptyView(mEmpty); 
		
		initData();
	}
	
	private void initData(){
		// initData runs inside initLayout, so mIInvestment already exists when onResume
		// dereferences it.
		mIInvestment = new InvestmentImpl() ;
		// Requires a logged-in user, since getCurrentUser() is dereferenced here.
		mUserName = P2PApplication.getInstance().getCurrentUser().getUserName();
	}
	
	@Override
	public void onResume() {
		if (mIInvestment.getInvestmentlist() == null) {
			requestData(1);
		}
		super.onResume();
	}
	
	public void requestData(final int pageNum){
		mIInvestment.queryTrade(mUserName, pageNum, 1, new CallBackListener() {
			@Override
			public void onResponseOK() {
				// Page 1 replaces the adapter rows, and later pages are appended.
				if (pageNum==1) {
					mAdapter.setData(0, mIInvestment.getInvestmentlist());
				}else {
					mAdapter.addData(0, mIInvestment.getInvestmentlist());
				}
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// Loading more is offered only after a full page: a response of 20 items enables
				// it, and 13 does not.
				int itemcount = mIInvestment.getInvestmentlist().size() ;
				mListView.onLoadComplete( itemcount == Constants.PAGE_SIZE );
			}
			@Override
			public void onResponseErro(int erroid) {
				mListView.onRefreshComplete();
			}
		}, TAG );
	}
		

}
