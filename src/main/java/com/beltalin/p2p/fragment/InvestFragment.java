/*
 * Lists investments in a pull-to-refresh list, paging them through one InvestmentImpl and opening
 * a detail screen for a tapped row. Pulling down reloads page 1, and reaching the end asks for the
 * next page. requestData then replaces the adapter data for page 1 or appends to it otherwise.
 * onResume creates the InvestmentImpl and loads page 1 only while no list has been fetched. A
 * successful investment reported back by the detail screen adds its amount to the matching row.
 */
package com.beltalin.p2p.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.HomeAdapter;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.invest.InvestDetailActivity;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.widget.PullToRefreshListView;

public class InvestFragment extends BaseFragment {
	public static final String TAG = InvestFragment.class.getSimpleName() ;
	
	private PullToRefreshListView mPullToRefreshListView;
	private HomeAdapter mHomeAdapter;
	/**
	 * Shared by paging and detail lookup. It is created in onResume, so the list listeners rely on
	 * onResume having run before they fire.
	 */
	private InvestmentImpl mInvestmentImpl;
	
	@Override
	public String initContent() {		
		return "InvestFragment";
	}
	@Override
	public int layoutId() {		
		return R.layout.fragment_layout_invest;
	}
	@Override
	public void initLayout(View v) {		
		mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.list);
		mPullToRefreshListView.setFooterDividersEnabled(true);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData(1);
			}
		});

		mPullToRefreshListView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// No next page is requested until a first response has filled the investment list.
				if (mInvestmentImpl.getInvestmentlist() != null) {
					int size = 0;
					if (mHomeAdapter.getData()!=null) {
						size = mHomeAdapter.getData().size();
					}
					// 20 items per page; load the next page unless everything is already shown
					if (size<=0 || size<mInvestmentImpl.totalNum) {
						// The next page number comes from the rows already shown, so 40 rows gives
						// 40 / 20 + 1 = 3.
						requestData(size / Constants.PAGE_SIZE + 1);
					}
				} 
			}
		});
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				DialogAPI.showProgressDialog(getActivity(), TAG, "") ;
				// The click position is reduced by one, so the adapter's first entry sits at list
				// position 1.
				mInvestmentImpl.queryInvestmentInfo(((Investment) mHomeAdapter.getItem(position-1)).getLoanId(), new CallBackListener() {
					@Override
					public void onResponseOK() {
						DialogAPI.hideDialog() ;
						Intent i = new Intent() ;
						i.setClass(getActivity(), InvestDetailActivity.class) ;
						i.putExtra("extra_invest", mInvestmentImpl.getInvestment()) ;
						startActivityForResult(i, Constants.REQUESTCODE_INVEST);
					}
					@Override
					public void onResponseErro(int erroid) {
						DialogAPI.hideDialog() ;
					}
				}, TAG);
			}
		});
		
		mHomeAdapter = new HomeAdapter(getActivity());
		mPullToRefreshListView.setAdapter(mHomeAdapter);
	}
	@Override
	public void onResume() {
		if (mInvestmentImpl == null) {
			mInvestmentImpl = new InvestmentImpl();
		}
		
		// Coming back to the fragment does not reload once a list exists; only pulling down
		// refreshes it.
		if (mInvestmentImpl.getInvestmentlist() == null) {
			requestData(1);
		}
		super.onResume();
	}
	
	private void requestData(final int pageNum) {
		
		mInvestmentImpl.queryInvestmentlist(pageNum, new CallBackListener() {
			@Override
			public void onResponseOK() {
				// Page 1, such as after a pull-to-refresh, replaces the rows; later pages are
				// appended.
				if (pageNum == 1) {
					mHomeAdapter.setData(mInvestmentImpl.getInvestmentlist());
				} else {
					mHomeAdapter.addData(mInvestmentImpl.getInvestmentlist());
				}
				mHomeAdapter.notifyDataSetChanged();
				
				mPullToRefreshListView.onRefreshComplete();
				
				int size = 0;
				if (mHomeAdapter.getData()!=null) {
					size = mHomeAdapter.getData().size();
				}
				// Loading more stays enabled only while some rows are shown and fewer than
				// totalNum: 40 of 45 allows another load, and 45 of 45 does not.
				mPullToRefreshListView.onLoadComplete(size>0 && size<mInvestmentImpl.totalNum);
			}
			@Override
			public void onResponseErro(int erroid) {
				// On error only the refresh indicator is reset, and the load-more state is left as
				// it was.
				mPullToRefreshListView.onRefreshComplete();
			}
		}, TAG) ;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the detail screen's success result updates a row. A missing amount extra counts as
		// 0.
		if (requestCode==Constants.REQUESTCODE_INVEST && resultCode == Constants.RESULTCODE_INVEST) {
			String investid = data.getStringExtra("extra_invest_id") ;
			int amt = data.getIntExtra("extra_invest_amt", 0) ;
			mHomeAdapter.addSuccessAmt(investid, amt);
			mHomeAdapter.notifyDataSetChanged();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
