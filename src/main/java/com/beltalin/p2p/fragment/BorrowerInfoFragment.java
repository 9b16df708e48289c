/*
 * Shows the description, risk-control text and, when it is positive, the reward rate of the one
 * investment passed in the fragment arguments under "extra_invest". initLayout finds the views
 * first and then calls setData, so setData only works once those views exist.
 */
package com.beltalin.p2p.fragment;

import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Investment;

public class BorrowerInfoFragment extends BaseFragment {
	private TextView description;
	private TextView riskContr;
	private TextView rewardRate;
	private View rewardRatelayout;
	private Investment mInvestment; // 当前标的信息

	@Override
	public String initContent() {
		return "BorrowerInfoFragment";
	}

	@Override
	public int layoutId() {
		return R.layout.fragment_layout_invest_info;
	}

	@Override
	public void initLayout(View v) {
		// The caller must put an Investment under "extra_invest". Without one, data is null and
		// setData fails on its first getter.
		Investment data = (Investment) getArguments().getSerializable("extra_invest");
		description = (TextView) v.findViewById(R.id.description);
		riskContr = (TextView) v.findViewById(R.id.riskContr);
		rewardRate = (TextView) v.findViewById(R.id.rewardRate);
		rewardRatelayout = v.findViewById(R.id.rewardRatelayout);
		setData(data);
	}

	public void setData(Investment data) {
		mInvestment = data;
		description.setText(mInvestment.getDescription());
		riskContr.setText(mInvestment.getRiskContr());
		// The rate is a fraction, so 0.015 reaches the format string as 1.5. A zero or negative
		// rate hides the whole row.
		if (mInvestment.getRewardRate() > 0) {
			rewardRate.setText(getActivity().getString(R.string.invest_detail_rewardrate_info, mInvestment.getRewardRate() * 100));
			rewardRatelayout.setVisibility(View.VISIBLE);
		} else {
			rewardRatelayout.setVisibility(View.GONE);
		}
	}
}
