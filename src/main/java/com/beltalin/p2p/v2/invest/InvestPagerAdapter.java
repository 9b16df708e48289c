package com.beltalin.p2p.v2.invest;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The loan detail's three pages, in tab order.
 */
class InvestPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList pages;

	InvestPagerAdapter(InvestDetailActivity activity, FragmentManager manager, ArrayList pages) {
		super(manager);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
