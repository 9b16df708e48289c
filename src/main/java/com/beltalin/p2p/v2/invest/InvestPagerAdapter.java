package com.beltalin.p2p.v2.invest;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import adapter.TabPagerAdapter;

/**
 * The loan detail's three pages, in tab order.
 */
class InvestPagerAdapter extends TabPagerAdapter {

	@SuppressWarnings("unchecked")
	InvestPagerAdapter(InvestDetailActivity activity, FragmentManager manager, ArrayList pages) {
		super(manager, pages);
	}
}
