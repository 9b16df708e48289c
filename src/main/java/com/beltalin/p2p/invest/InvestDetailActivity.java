/*
 * Shows one Investment across three pager tabs, backed by InvestDetailFragment,
 * BorrowerInfoFragment and LendListFragment, and starts payment from the invest button. onCreate
 * reads the investment from the extra_invest extra, highlights tab 1 and builds the pager. Both
 * tab clicks and page swipes go through initTab, so the highlight follows the visible page. Each
 * tab fragment gets the same investment in its arguments. onInvest checks funding, login and user
 * source in turn before opening InvestPayActivity for a result.
 */
package com.beltalin.p2p.invest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseFragmentActivity;
import com.beltalin.p2p.LoginActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.fragment.BaseFragment;
import com.beltalin.p2p.fragment.BorrowerInfoFragment;
import com.beltalin.p2p.fragment.InvestDetailFragment;
import com.beltalin.p2p.fragment.LendListFragment;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.DialogAPI;

import java.util.ArrayList;

public class InvestDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, InvestDetailFragment.OnAgreementSelectedListener {

	public static final String TAG = InvestDetailActivity.class.getSimpleName();
	private Button investBtn;
	private ViewPager mPager;
	private FragmentManager fragmentManager;
	/**
	 * curmark and curtab point at the highlighted tab, so initTab can clear it before marking
	 * another.
	 */
	private ImageView tabmark1, tabmark2, tabmark3, curmark;
	private TextView tab1, tab2, tab3, curtab;
	public BaseFragment mInvestDetailFragment;
	public BaseFragment mBorrowerInfoFragment;
	public BaseFragment mLendListFragment;

	private BaseFragment mContent;
	private ArrayList<BaseFragment> fragmentList;

	private Investment mInvestment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_detail);
		mInvestment = (Investment) getIntent().getSerializableExtra(
				"extra_invest");
		if (mInvestment == null)
			finish();
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(getString(R.string.invest_detail_title));
		View head_view = findViewById(R.id.head_view);
		head_view.setBackgroundColor(getResources().getColor(R.color.black_color));

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		investBtn = (Button) findViewById(R.id.investBtn);
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);
		tabmark1 = (ImageView) findViewById(R.id.tabmark1);
		tabmark2 = (ImageView) findViewById(R.id.tabmark2);
		tabmark3 = (ImageView) findViewById(R.id.tabmark3);

		tabmark1.setVisibility(View.INVISIBLE);
		tabmark2.setVisibility(View.INVISIBLE);
		tabmark3.setVisibility(View.INVISIBLE);

		// Each tag holds the tab's 1-based number. onClick reads it to highlight that tab and show
		// page number minus one.
		tab1.setTag(1);
		tab2.setTag(2);
		tab3.setTag(3);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);

		initTab(1);

		InitViewPager();
	}

	/*
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<BaseFragment>();

		// Pages are added in the order 1, 2, 3, so pager position p matches tab p + 1.
		fragmentList.add(getInstanceByIndex(1));
		fragmentList.add(getInstanceByIndex(2));
		fragmentList.add(getInstanceByIndex(3));

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));

		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Clears the old highlight, then marks tab i, which runs from 1 to 3. Any other i leaves no
	 * tab highlighted.
	 */
	private void initTab(int i) {

		if (curmark != null)
			curmark.setVisibility(View.INVISIBLE);
		if (curtab != null)
			curtab.setTextColor(getResources().getColor(R.color.black));

		if (i == 1) {
			tabmark1.setVisibility(View.VISIBLE);
			curmark = tabmark1;
			tab1.setTextColor(getResources().getColor(R.color.red_color));
			curtab = tab1;
		} else if (i == 2) {
			tabmark2.setVisibility(View.VISIBLE);
			curmark = tabmark2;
			tab2.setTextColor(getResources().getColor(R.color.red_color));
			curtab = tab2;
		} else if (i == 3) {
			tabmark3.setVisibility(View.VISIBLE);
			curmark = tabmark3;
			tab3.setTextColor(getResources().getColor(R.color.red_color));
			curtab = tab3;
		}
	}

	/**
	 * Serves the prebuilt fragment list by position. getItem returns those same instances, so the
	 * fragments cached by getInstanceByIndex are the ones shown.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<BaseFragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<BaseFragment> fragments) {
			super(fm);
			list = fragments;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}

	}

	/**
	 * Creates each tab fragment once and caches it in its field. Arguments are set only at first
	 * creation, so mInvestment must already be read, as onCreate does before InitViewPager. An
	 * index outside 1 to 3 returns null.
	 */
	public BaseFragment getInstanceByIndex(int index) {
		BaseFragment fragment = null;
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_invest", mInvestment);
		switch (index) {
		case 1:
			if (mInvestDetailFragment == null) {
				mInvestDetailFragment = new InvestDetailFragment();
				mInvestDetailFragment.setArguments(bundle);
			}
			fragment = mInvestDetailFragment;
			break;
		case 2:
			if (mBorrowerInfoFragment == null) {
				mBorrowerInfoFragment = new BorrowerInfoFragment();
				mBorrowerInfoFragment.setArguments(bundle);
			}
			fragment = mBorrowerInfoFragment;

			break;
		case 3:
			if (mLendListFragment == null) {
				mLendListFragment = new LendListFragment();
				mLendListFragment.setArguments(bundle);
			}
			fragment = mLendListFragment;
			break;
		}
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already highlighted does nothing. Otherwise, tapping tab 2
		// highlights it and shows page 1.
		if (curtab != v) {
			int i = (Integer) v.getTag();
			initTab(i);
			mPager.setCurrentItem(i - 1);
		}
	}

	public void onInvest(View v) {
		// The checks run in order. A finish weight of 100 only shows a toast. No login opens
		// LoginActivity with this class as from_activity. A current user whose userFormNet is
		// false is refreshed through autoLogin behind a progress dialog, which closes on either
		// outcome without opening payment. Only when all checks pass does payment open.
		if (mInvestment.getFinishWeight() == 100) {
			Toast.makeText(this, getString(R.string.invest_detail_toast1), 3000).show();
		} else if (!P2PApplication.getInstance().hasLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from_activity",
					InvestDetailActivity.class.getName());
			startActivity(intent);
		} else if (!P2PApplication.getInstance().getCurrentUser().userFormNet) {
			IUser iUser = new UserImpl();
			User mUser = P2PApplication.getInstance().getCurrentUser();
			DialogAPI.showProgressDialog(InvestDetailActivity.this, TAG, "");
			iUser.autoLogin(mUser.getUserName(), mUser.getToken(),
					new CallBackListener() {
						@Override
						public void onResponseOK() {
							DialogAPI.hideDialog();
						}

						@Override
						public void onResponseErro(int erroid) {
							DialogAPI.hideDialog();
						}
					}, "");
		} else {
			Intent i = new Intent();
			i.setClass(this, InvestPayActivity.class);
			i.putExtra("extra_invest", mInvestment);
			// The request code REQUESTCODE_INVEST is matched in onActivityResult.
			startActivityForResult(i, Constants.REQUESTCODE_INVEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When payment reports RESULTCODE_INVEST, the same result and data go back to this screen's
		// caller and this screen closes.
		if (requestCode == Constants.REQUESTCODE_INVEST
				&& resultCode == Constants.RESULTCODE_INVEST) {
			setResult(Constants.RESULTCODE_INVEST, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAgreementSelected(boolean isagr) {
		// The agreement choice turns the button on or off only while loanAmt differs from
		// successAmt. When they are equal, the button stays as onResume left it.
		if (mInvestment == null
				|| mInvestment.loanAmt != mInvestment.successAmt) {
			investBtn.setEnabled(isagr);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageSelected(int position) {
			// Pager positions are 0-based and tabs are 1-based, so position 0 highlights tab 1.
			initTab(position + 1);
		}
	}

	@Override
	protected void onResume() {
		// Whenever loanAmt equals successAmt, the invest button is turned off on every resume.
		if (mInvestment != null
				&& mInvestment.loanAmt == mInvestment.successAmt) {
			investBtn.setEnabled(false);
		}
		super.onResume();
	}

}
