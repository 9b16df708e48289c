/*
 * Lists the lend entries of the investment passed in the arguments under "extra_invest". The
 * ListView shows the empty view whenever the adapter has no rows. The entries are read once from
 * the Investment in initLayout.
 */
package com.beltalin.p2p.fragment;

import android.view.View;
import android.widget.ListView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.LendAdapter;
import com.beltalin.p2p.entity.Investment;

public class LendListFragment extends BaseFragment {
	private Investment mInvestment;
	private ListView list ;
	private LendAdapter mLendAdapter ;
	@Override
	public String initContent() {		
		return "LendListFragment";
	}
	@Override
	public int layoutId() {
		return R.layout.fragment_layout_invest_lendlist;
	}
	@Override
	public void initLayout(View v) {
		mInvestment = (Investment) getArguments().getSerializable("extra_invest");
		list = (ListView) v.findViewById(R.id.list);
		list.setEmptyView(v.findViewById(R.id.emptyView));
		mLendAdapter = new LendAdapter(getActivity()) ;
		// The rows come straight from the argument object, and no request is made here.
		mLendAdapter.setData(mInvestment.getInvestList());
		list.setAdapter(mLendAdapter) ;
	}
}
