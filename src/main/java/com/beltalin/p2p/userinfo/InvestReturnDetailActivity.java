/*
 * Shows one investment, passed in the "investment" intent extra, with its title, rate, amount and
 * term above a paged list of its repayment records. Pages are fetched by number for the current
 * user and this investment: page 1 replaces the adapter's data and later pages are appended. A
 * footer view marks that more pages may exist, and scrolling to it while the list is idle requests
 * the next page.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.ReceiveRecordAdapter;
import com.beltalin.p2p.entity.IInvestment;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.Util;

import net.endlessstudio.xhtmlparser.HtmlParser;

public class InvestReturnDetailActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private static final String TAG = InvestReturnDetailActivity.class
			.getSimpleName();

	private Context mContext;
	private TextView mTitle;
	private TextView mRate;
	private TextView mLoanAmt;
	private TextView mDue;
	private HtmlParser parser;

	private ListView mListView;
	private ReceiveRecordAdapter mAdapter;

	private IInvestment mIInvestment;

	private Investment mInvestment;
	private String mUserName = null;

	private View footerLoadingView;
	/**
	 * These hold the index just past the last visible row and the list's total row count (footer
	 * included), as last reported by onScroll.
	 */
	private int mVisibleLastIndex = 0;
	private int mVisibleItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_return_detail);
		mContext = this;
		parser = new HtmlParser(null);
		initView();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.bar_title))
				.setText(R.string.invest_return_detail);
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		mTitle = (TextView) findViewById(R.id.title);
		mRate = (TextView) findViewById(R.id.rate);
		mLoanAmt = (TextView) findViewById(R.id.price);
		mDue = (TextView) findViewById(R.id.due);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnScrollListener(this);
		footerLoadingView = LayoutInflater.from(mContext).inflate(
				R.layout.refresh_list_simple_load_more, null);

	}

	private void initData() {
		mIInvestment = new InvestmentImpl();
		mUserName = P2PApplication.getInstance().getCurrentUser().getUserName();
		
		Intent intent = this.getIntent();
		if (intent.getSerializableExtra("investment") != null) {
			mInvestment = (Investment) intent.getSerializableExtra("investment");
		}
		// Without the extra, the screen closes at once, before any view is filled or any request
		// is made.
		if (mInvestment == null) {
			finish();
			return;
		}

		mTitle.setText(mInvestment.getTitle());

		// The rate is stored as a fraction and shown as a percent, so a rate of 0.5 is passed as
		// 50.0.
		Spannable spannable = parser.parseText(mContext.getString(
				R.string.invest_list_income1,
				Double.valueOf(mInvestment.getRate() * 100)));
		mRate.setText(spannable);

		mLoanAmt.setText(mContext.getString(R.string.need_invest_money,
				Util.getMoneyStrWithDot(mInvestment.getInvestAmt(), "###,##0.00")));

		// Normal investments show their term in months and credit ones in days; any other type
		// leaves the field as laid out.
		if (mInvestment.getType() == Investment.TYPE_NORMAL) {
			mDue.setText(mContext.getString(R.string.month,
					String.valueOf(mInvestment.getMonth())));
		} else if (mInvestment.getType() == Investment.TYPE_CREDIT) {
			mDue.setText(mContext.getString(R.string.invest_list_days,
					String.valueOf(mInvestment.getDays())));
		}
		mAdapter = new ReceiveRecordAdapter(this);
		mListView.setAdapter(mAdapter);
		requestData(1);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}

	private void requestData(final int pageNum) {

		DialogAPI.showProgressDialog(this, TAG, "");

		mIInvestment.queryReceivedPayment(mUserName, mInvestment.getInvestId(),
				pageNum, new CallBackListener() {

					@Override
					public void onResponseOK() {
						DialogAPI.hideDialog();
						if (pageNum == 1) {
							mAdapter.setData(mIInvestment.getReturnList());
						} else {
							mAdapter.addData(mIInvestment.getReturnList());
						}
						// A page holding exactly PAGE_SIZE records is taken to mean more may
						// follow, so the footer stays. A shorter page removes the footer, which
						// stops further loading.
						int count = mIInvestment.getReturnList().size();
						onLoadComplete(count == Constants.PAGE_SIZE);
					}

					@Override
					public void onResponseErro(int erroid) {
						// On error the footer is left as it was, so if it is present, scrolling
						// back to it requests the same page again.
						DialogAPI.hideDialog();
					}
				}, TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mVisibleItemCount = totalItemCount;
		mVisibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row (the footer) in view, a footer
		// present and a page already loaded.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (mVisibleLastIndex == mVisibleItemCount
					&& mListView.getFooterViewsCount() != 0
					&& mIInvestment.getReturnList() != null) {
				int itemCount = mAdapter.getData() == null ? 0 : mAdapter.getData().size();
				// The next page number comes from the rows already held: 2 * PAGE_SIZE rows
				// request page 3. A count that is not a multiple of PAGE_SIZE means the last page
				// was short, so nothing is requested.
				if (itemCount % Constants.PAGE_SIZE == 0) {
					requestData(itemCount / Constants.PAGE_SIZE + 1);
				}
			}
		}
	}

	public void onLoadComplete(boolean isNeedMore) {
		if (isNeedMore) {
			// The count checks keep the footer from being added twice or removed when absent.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(footerLoadingView);
			}
		} else {
			if (mListView.getFooterViewsCount() != 0) {
				mListView.removeFooterView(footerLoadingView);
			}
		}
	}

}
