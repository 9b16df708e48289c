/*
 * Shows the current user's fund summary: a headline amount plus principal, interest, invested and
 * reward figures. On creation it binds the views, shows a progress dialog and requests the summary
 * for the current user. The success callback stores the result and fills the views, while an error
 * only closes the dialog and leaves the views as laid out. Requests carry TAG so that onDestroy
 * can cancel any that are still pending.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.FundCensus;
import com.beltalin.p2p.entity.IInvestment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.Util;

public class FundCensusActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = FundCensusActivity.class.getSimpleName();
	private Context mContext;
	
	private TextView mProfitAmt;
	private TextView mCorPusAmt;
	private TextView mInterestAmt;
	private TextView mInvestAmt;
	private TextView mRewardAmt;

	private IInvestment mIInvestment;
	private FundCensus mFundCensus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_census);
		mContext = this;
		initView();
		onLoadData();
	}

	private void initView(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.bar_title)).setText(R.string.cash_census);
		mProfitAmt = (TextView) findViewById(R.id.money);
		mCorPusAmt = (TextView) findViewById(R.id.corpus_amt);
		mInterestAmt = (TextView) findViewById(R.id.interest_amt);
		mInvestAmt = (TextView) findViewById(R.id.invest_amt);
		mRewardAmt = (TextView) findViewById(R.id.reward_amt);
		
		mIInvestment = new InvestmentImpl();
	}
	
	/**
	 * Has no effect until a summary has arrived.
	 */
	private void updateView(){
		if (mFundCensus != null) {
			// The headline uses the need_invest_money format and the four detail rows use the
			// money format, all with the same grouped two-decimal pattern.
			mProfitAmt.setText(mContext.getString(R.string.need_invest_money, Util.getMoneyStrWithDot(mFundCensus.getProfitAmt(),"###,##0.00")));
			showTextView(mCorPusAmt, mFundCensus.getCorpusAmt2());
			showTextView(mInterestAmt, mFundCensus.getInterestAmt2());
			showTextView(mInvestAmt, mFundCensus.getInvestAmt());
			showTextView(mRewardAmt, mFundCensus.getRewardAmt());
		}
	}
	
	/**
	 * Shared formatter for the four detail rows.
	 */
	private void showTextView(TextView textView, double money){
		textView.setText(mContext.getString(R.string.money, Util.getMoneyStrWithDot(money, "###,##0.00")));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}
	
	/**
	 * Public and can be called again; each successful call replaces mFundCensus with the latest
	 * result before redrawing.
	 */
	public void onLoadData(){
		DialogAPI.showProgressDialog(this, TAG, "");
		mIInvestment.queryFundCensus(P2PApplication.getInstance().getCurrentUser().getUserName(), new CallBackListener() {

			@Override
			public void onResponseOK() {
				DialogAPI.hideDialog();
				if (mFundCensus != null) {
					mFundCensus = null;
				}
				mFundCensus = mIInvestment.getFundCensus();
				updateView();
			}

			@Override
			public void onResponseErro(int erroid) {
				DialogAPI.hideDialog();
			}
		}, TAG);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		P2PApplication.getInstance().cancelPendingRequests(TAG);
	}
}
