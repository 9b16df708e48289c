/*
 * Hosts four tab pages in a NoScrollViewPager that changes page only when a tab is tapped. Each
 * tab view carries a String tag holding its page index. onTab, onShown and onHidden all parse that
 * tag to find both the page and the fragment in tabFragments, so tag values and list order have to
 * agree. The selected tab is tracked in selectedTab, which starts as tab1. The back key is handled
 * here: a second press within 2000 ms broadcasts action_exit and finishes.
 */
package com.beltalin.p2p.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.ScreenReceiver;
import com.beltalin.p2p.v2.widget.NoScrollViewPager;

import java.util.ArrayList;

import adapter.TabPagerAdapter;

import fragment.BaseTabFragment;
import fragment.TabAssetFragment;
import fragment.TabMoreFragment;
import fragment.TabHomeFragment;
import fragment.TabInvestFragment;

public class P2PTabHome extends BaseFragmentActivity {
	private long lastBackPressTime = 0L;

	private TextView selectedTab;
    private NoScrollViewPager viewPager;
	private ArrayList<Fragment> tabFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_p2ptabhome);
		// The session guard has already started in super.onCreate.
		initTabs();
	}

	private void initTabs() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		tabFragments = new ArrayList<Fragment>();
		TabHomeFragment homeFragment = new TabHomeFragment();
		TabInvestFragment investFragment = new TabInvestFragment();
        TabAssetFragment assetFragment = new TabAssetFragment();
		TabMoreFragment moreFragment = new TabMoreFragment();
		// List order is page order: 0 home, 1 invest, 2 asset, 3 more, and the tab tags must use
		// these numbers.
		tabFragments.add(homeFragment);
		tabFragments.add(investFragment);
        tabFragments.add(assetFragment);
		tabFragments.add(moreFragment);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabFragments));
		viewPager.setCurrentItem(0);
        viewPager.setScanScroll(false);
        // With four pages, a limit of 3 keeps every other page attached, so switching tabs does
        // not rebuild fragments.
        viewPager.setOffscreenPageLimit(3);

		selectedTab = (TextView) findViewById(R.id.tab1);
		selectedTab.setSelected(true);
		selectedTab.setTextColor(getResources().getColor(R.color.v2_tab_selected_color));
	}

	public void onTab(View v) {
		// Tapping the tab that is already selected changes neither the colours nor the page.
		if (v == selectedTab)
			return;
		selectedTab.setSelected(false);
		selectedTab.setTextColor(getResources().getColor(R.color.v2_tab_color));
		v.setSelected(true);
		selectedTab = (TextView) v;
		selectedTab.setTextColor(getResources().getColor(R.color.v2_tab_selected_color));
		// the tab's tag holds its page index
		String index = (String)v.getTag();
		// parseInt throws if the tag is not a number; a tag of "2" selects the asset page.
		viewPager.switchPage(Integer.parseInt(index), false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_UP of the back key is taken here; the down event still goes to super.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Example: lastBackPressTime starts at 0, so the first press always shows the toast; a
			// second press 1500 ms later takes the else branch and exits, while one 2500 ms later
			// shows the toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, getString(R.string.exitmsg),
						2000).show();
				// Clearing the flag lets BaseFragmentActivity send SCREEN_ON again on the next
				// resume.
				ScreenReceiver.screenOnNotified = false;
			} else {
				Intent intent = new Intent();
				intent.setAction("action_exit");
				P2PApplication.sendLocalBroadcast(intent);
				finish();
			}
			lastBackPressTime = System.currentTimeMillis();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onShown() {
		super.onShown();
		// Every tab fragment must extend BaseTabFragment, or this cast throws.
		if(tabFragments != null){
			BaseTabFragment fragment;
			String index = (String)selectedTab.getTag();
			fragment = (BaseTabFragment) tabFragments.get(Integer.parseInt(index));
			fragment.onPageShown();
			viewPager.switchPage(Integer.parseInt(index), false);
		}
	}

	@Override
	protected void onHidden() {
		super.onHidden();
		// tabFragments stays null until initTabs runs, so this check and the one in onShown skip
		// the page callbacks before the pages exist.
		if(tabFragments != null){
			BaseTabFragment fragment;
			String index = (String)selectedTab.getTag();
			fragment = (BaseTabFragment) tabFragments.get(Integer.parseInt(index));
			fragment.onPageHidden();
			viewPager.switchPage(Integer.parseInt(index), false);
		}
	}

	// fragment state is intentionally not saved
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
