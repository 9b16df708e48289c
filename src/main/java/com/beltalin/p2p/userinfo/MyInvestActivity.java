/*
 * Shows the user's investments as three swipeable fragment pages, with a row of three tab labels
 * above them that stays in step with the pager. A tab click goes through onClick to initTab and
 * then moves the pager. A swipe goes through MyOnPageChangeListener.onPageSelected to initTab,
 * which turns the zero-based page position into the one-based tab index. curtab and curmark
 * remember the highlighted label and marker, so initTab can reset them before highlighting
 * another. When the activity is destroyed, pending requests tagged with the class name are
 * cancelled.
 */
package com.beltalin.p2p.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.BaseFragmentActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.fragment.BaseFragment;
import com.beltalin.p2p.fragment.CashBackingFragment;
import com.beltalin.p2p.fragment.HasFinishedFragment;
import com.beltalin.p2p.fragment.InvestingFragment;
import com.beltalin.p2p.invest.InvestPayActivity;

import java.util.ArrayList;

public class MyInvestActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Simple class name, used as the request tag that onDestroy cancels.
	 */
	private static String TAG = MyInvestActivity.class.getSimpleName();
	private ViewPager mPager;
	private ArrayList<BaseFragment> fragmentList;
	private TextView tab1;
	private TextView tab2;
	private TextView tab3;
	/**
	 * Marker and label currently highlighted; both stay null until the first initTab call.
	 */
	private ImageView curmark;
	private TextView curtab;
	private ImageView tabmark1;
	private ImageView tabmark2;
	private ImageView tabmark3;
	/**
	 * Created lazily by getInstanceByIndex and reused on later calls, so each page keeps one
	 * instance.
	 */
	public BaseFragment mInvestingFragment;
	public BaseFragment mCashBackingFragment;
	public BaseFragment mHasFinishedFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invest_fragment);
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(getString(R.string.my_investment));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView)findViewById(R.id.tab3);
		tabmark1 = (ImageView) findViewById(R.id.tabmark1);
		tabmark2 = (ImageView) findViewById(R.id.tabmark2);
		tabmark3 = (ImageView) findViewById(R.id.tabmark3);
		// All markers start hidden; initTab(1) below reveals the first one to match pager item 0.
		tabmark1.setVisibility(View.INVISIBLE);
		tabmark2.setVisibility(View.INVISIBLE);
		tabmark3.setVisibility(View.INVISIBLE);
		// Each tag holds the one-based tab index that onClick reads back, e.g. tab2 carries 2 and
		// maps to page 1.
		tab1.setTag(1);
		tab2.setTag(2);
		tab3.setTag(3);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		// Needed because the pager's listener is attached only after setCurrentItem(0), so
		// selecting the first page never calls initTab on its own.
		initTab(1);
		initViewPager();	
	}
	
	public void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<BaseFragment>();
		fragmentList.add(getInstanceByIndex(1));
		fragmentList.add(getInstanceByIndex(2));
		fragmentList.add(getInstanceByIndex(3));
		// The list order fixes the page order: investing, cash-backing, finished.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}


	/**
	 * Clears the previous highlight, then shows the marker and red text for index 1 to 3; any
	 * other index clears the old highlight and highlights nothing.
	 */
	private void initTab(int index) {
		if (curmark != null) {
			curmark.setVisibility(View.INVISIBLE);
		}
		if (curtab != null) {
			curtab.setTextColor(getResources().getColor(R.color.black));
		}
		if (index == 1) {
			tabmark1.setVisibility(View.VISIBLE);
			curmark = tabmark1;
			tab1.setTextColor(getResources().getColor(R.color.red_color));
			curtab = tab1;
		}else if (index == 2) {
			tabmark2.setVisibility(View.VISIBLE);
			curmark = tabmark2;
			tab2.setTextColor(getResources().getColor(R.color.red_color));
			curtab = tab2;
		}else if (index == 3) {
			tabmark3.setVisibility(View.VISIBLE);
			curmark = tabmark3;
			tab3.setTextColor(getResources().getColor(R.color.red_color));
			curtab = tab3;
		}
	}

	
	/**
	 * Serves pages straight from the given list, so page count and order follow the list.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<BaseFragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> list) {
			super(fm);
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

	}
	/**
	 * Returns the cached fragment for a one-based index, creating it on first request; an index
	 * outside 1 to 3 returns null.
	 */
	public BaseFragment getInstanceByIndex(int index) {
		BaseFragment fragment = null;
		switch (index) {
		case 1:
			if (mInvestingFragment == null) {
				mInvestingFragment = new InvestingFragment();
			}
			fragment = mInvestingFragment;
			break;
		case 2:
			if (mCashBackingFragment == null) {
				mCashBackingFragment = new CashBackingFragment();
			}
			fragment = mCashBackingFragment;
			break;
		case 3:
			if (mHasFinishedFragment == null) {
				mHasFinishedFragment = new HasFinishedFragment();
			}
			fragment = mHasFinishedFragment;
			break;
		}
		return fragment;
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Zero-based page to one-based tab, e.g. page 2 highlights tab 3.
			initTab(position + 1);
		}

	}

	@Override
	public void onClick(View v) {
		// A click on the tab already highlighted does nothing; any other view must carry an
		// Integer tag for the cast below.
		if (curtab != v) {
			int tag = (Integer) v.getTag();
			initTab(tag);
			// The page change also fires onPageSelected, which applies the same highlight again
			// with no visible effect.
			mPager.setCurrentItem(tag - 1);
		}
	}
	public void onInvest(View v) {
		// Opens the payment screen with no extras.
		Intent i = new Intent();
		i.setClass(this, InvestPayActivity.class);
		startActivity(i);
	}

	@Override
	public void finish() {
		super.finish();
		// Passes no enter animation and plays right_exit for the leaving screen; the back button
		// also goes through here.
		overridePendingTransition(0, R.anim.right_exit);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		P2PApplication.getInstance().cancelPendingRequests(TAG);
	}
}
