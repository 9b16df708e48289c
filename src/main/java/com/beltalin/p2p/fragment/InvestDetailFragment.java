/*
 * Shows the details of one investment passed in the fragment arguments under "extra_invest", and
 * reports an agreement checkbox's state to the host activity. initLayout looks up every view,
 * wires the checkbox and the agreement link, and then hands the argument to setData. setData
 * formats each field through a string resource and HtmlParser.parseText before setting the text.
 * onAttach stores the host as the OnAgreementSelectedListener, and a host that does not implement
 * it fails there with a ClassCastException.
 */
package com.beltalin.p2p.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.util.Util;
import com.beltalin.p2p.widget.UserProgressBar;

import java.text.DecimalFormat;

import net.endlessstudio.xhtmlparser.HtmlParser;

public class InvestDetailFragment extends BaseFragment {
	
	private Investment mInvestment;
	private TextView investName, investcycle, totalAmt, rewardRate, rateValue,loanUnit
						,refundway,totalclaims ,totalnumber,restamt ,investCheckboxText ;
	private CheckBox investCheckbox;
	/**
	 * Refund method labels, indexed by the investment's 1-based refund-way code minus one.
	 */
	private String[] refundways;
	private UserProgressBar investprogress ;
	@Override
	public String initContent() {		
		return "InvestDetailFragment";
	}
	@Override
	public int layoutId() {
		return R.layout.fragment_layout_invest_detail;
	}	
	@Override
	public void initLayout(View v) {	
		
		// The fragment must be created with a Serializable Investment under this key, because
		// setData dereferences it right away.
		Investment investment = (Investment) getArguments().getSerializable("extra_invest");
		refundways = getActivity().getResources().getStringArray(R.array.refundway) ;
		investName  = (TextView) v.findViewById(R.id.investName);
		investcycle = (TextView) v.findViewById(R.id.investcycle);
		totalAmt = (TextView) v.findViewById(R.id.totalAmt);
		rewardRate = (TextView) v.findViewById(R.id.rewardRate);
		rateValue = (TextView) v.findViewById(R.id.rateValue);
		
		loanUnit = (TextView) v.findViewById(R.id.loanUnit);
		refundway = (TextView) v.findViewById(R.id.refundway);
		totalclaims = (TextView) v.findViewById(R.id.totalclaims);
		totalnumber = (TextView) v.findViewById(R.id.totalnumber);
		restamt = (TextView) v.findViewById(R.id.restamt);
		
		investCheckbox = (CheckBox) v.findViewById(R.id.investCheckbox);
		investCheckboxText = (TextView) v.findViewById(R.id.investCheckboxText);
		investprogress = (UserProgressBar) v.findViewById(R.id.investprogress);
		
		// The listener is attached before setChecked(true), so a box that starts unchecked tells
		// the host onAgreementSelected(true) at once.
		investCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// mListener is only assigned in onAttach, so the callback checks for null before
				// using it.
				if (mListener!=null) {
					mListener.onAgreementSelected(isChecked);
				}
			}
		});
		
		investCheckbox.setChecked(true);
		investCheckboxText.setClickable(true);
		// Tapping the agreement text opens WebActivity, passing the title as a string resource id
		// and the contract page address as extras.
		investCheckboxText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), WebActivity.class);
				i.putExtra("extra_web_title", R.string.web_title_loanagreement);
				i.putExtra("extra_web_url", "http://www.lender.example/loaninfo/contract?id=8");
				startActivity(i);
			}
		});
		
		setData(investment);
	}
	
	/**
	 * setData keeps the investment in mInvestment and overwrites the field texts, so it can run
	 * again after initLayout has found the views. For types other than TYPE_NORMAL and
	 * TYPE_CREDIT, the cycle and claims views keep whatever text they had.
	 */
	public void setData(Investment investment){
		
		// Always two decimals, so a rate of 0.125 shows as 12.50.
		DecimalFormat df = new DecimalFormat("#0.00");
		
		mInvestment = investment;
		HtmlParser parser = new HtmlParser(null);
		investName.setText(mInvestment.getTitle());
		if (mInvestment.getType()==Investment.TYPE_NORMAL) {
			investcycle.setText(parser.parseText(getActivity().getString(R.string.invest_detail_cycle, mInvestment.getMonth())));
		}else if(mInvestment.getType()==Investment.TYPE_CREDIT){//天标
			investcycle.setText(parser.parseText(getActivity().getString(R.string.invest_detail_cycle_days, mInvestment.getDays())));
		}
		totalAmt.setText(parser.parseText(getActivity().getString(R.string.invest_detail_totalamt,
				Util.getMoneyStrWithDot(mInvestment.getLoanAmt(),"###,##0.00"))));
		// The reward line appears only for a positive reward rate. The rate is scaled to a
		// percentage and passed as a String built by concatenation, without the two-decimal
		// format.
		if (mInvestment.getRewardRate()>0) {
			rewardRate.setText(parser.parseText(getActivity().getString(R.string.invest_detail_rewardrate, mInvestment.getRewardRate()*100+"")));
			rewardRate.setVisibility(View.VISIBLE);
		}else{
			rewardRate.setVisibility(View.GONE);
		}
		rateValue.setText(parser.parseText(getActivity().getString(R.string.invest_detail_rate_value, df.format(mInvestment.getRate()*100))));
		loanUnit.setText(parser.parseText(getActivity().getString(R.string.invest_detail_loanunit, mInvestment.getLoanUnit())));
		// Refund-way codes are 1-based: code 1 selects refundways[0]. Zero, negative, or codes
		// beyond the array length hide the row instead.
		if (mInvestment.getRefundWay()>0 && mInvestment.getRefundWay()<=refundways.length) {
			refundway.setText(parser.parseText(getActivity().getString(R.string.invest_detail_refundway, refundways[mInvestment.getRefundWay()-1])));
		}else {
			refundway.setVisibility(View.GONE);
		}
		if (mInvestment.getType()==Investment.TYPE_NORMAL) {
			totalclaims.setText(parser.parseText(getActivity().getString(R.string.invest_detail_total_claims)));
		}else if(mInvestment.getType()==Investment.TYPE_CREDIT){
			totalclaims.setText(parser.parseText(getActivity().getString(R.string.invest_detail_total_claims_date, mInvestment.getRepaymentDay())));
		}
		totalnumber.setText(parser.parseText(getActivity().getString(R.string.invest_detail_total_number, mInvestment.getInvestNum())));
		// Amounts below 10000 use the plain-amount string. Larger ones are divided by 10000 and
		// use the other string, so 50000 is passed as 5.
		if (mInvestment.surplusAmt()<10000) {
			restamt.setText(parser.parseText(getActivity().getString(R.string.invest_detail_rest_amt1,  mInvestment.surplusAmt())));
		}else{
			restamt.setText(parser.parseText(getActivity().getString(R.string.invest_detail_rest_amt, mInvestment.surplusAmt()/10000)));
		}
		investCheckboxText.setText(parser.parseText(getActivity().getString(R.string.invest_detail_agreement)
				));
		
		// Three statuses show a status label in the progress bar. Every other status shows
		// getFinishWeight as the progress.
		if (investment.getStatus()==Investment.STATUS_FAILED) {
			investprogress.setText(getString(R.string.invest_list_status0));
		}else if(investment.getStatus()==Investment.STATUS_BACK_IN){
			investprogress.setText(getString(R.string.invest_list_status3));
		}else if(investment.getStatus()==Investment.STATUS_COMPLETED){
			investprogress.setText(getString(R.string.invest_list_status4));
		}else{
			investprogress.setProgress(investment.getFinishWeight());
		}
	}
	
	
	/**
	 * This is the host activity captured in onAttach, and it receives every checkbox change.
	 */
	OnAgreementSelectedListener mListener;
    public interface OnAgreementSelectedListener {
       public void onAgreementSelected(boolean selected);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	mListener = (OnAgreementSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementOnArticleSelectedListener");
        }
    }

}
