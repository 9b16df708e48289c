/*
 * Drives P2PTabHome under Robolectric after logging in a new user. It first waits until the
 * pager's current page shows a loan title. It then clicks the second to fourth tab buttons in
 * turn, and for each checks the pager index, the selection and the text colour, and waits for a
 * text on that page. Last, it expects the first Back to show the exit toast and the second to
 * finish the activity.
 */
package com.beltalin.p2p.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.AppTestCase;
import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.widget.NoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import adapter.TabPagerAdapter;

/**
 * The other version's tab screen, started directly: the home tab with the server's loans, the
 * other three tabs by their buttons, and double Back to leave.
 */
public class V2TabHomeTest extends AppTestCase {

	@Test
	public void tabsShowTheProgramsPagesWithTheServersData() {
		registerAndLogIn("tabuser1", "13800000001");
		// setup() runs the activity through create, start and resume, so its views exist before
		// the lookups below.
		final P2PTabHome home = Robolectric.buildActivity(P2PTabHome.class).setup().get();
		NoScrollViewPager pager = (NoScrollViewPager) home.findViewById(R.id.viewpager);
		waitFor(() -> page(home).contains("Tea shop working capital"));

		// The texts expected on the pages of tab2, tab3 and tab4: a loan title, the user name
		// registered above, and the last page's heading.
		String[] expected = {"Car purchase bridge loan", "tabuser1", "About us"};
		for (int i = 0; i < 3; i++) {
			// tab2 to tab4 map to pager items 1 to 3. For example, i = 0 clicks tab2 and expects
			// item 1.
			final TextView tab = (TextView) home.findViewById(new int[] {R.id.tab2, R.id.tab3, R.id.tab4}[i]);
			tab.performClick();
			assertEquals(i + 1, pager.getCurrentItem());
			assertTrue(tab.isSelected());
			assertEquals(home.getResources().getColor(R.color.v2_tab_selected_color), tab.getCurrentTextColor());
			// Copied into a final local because the lambda below cannot capture the changing loop
			// variable i.
			final String text = expected[i];
			waitFor(() -> page(home).contains(text));
		}
		// After the loop tab4 holds the selection, so tab1 must show the plain tab colour.
		TextView first = (TextView) home.findViewById(R.id.tab1);
		assertFalse(first.isSelected());
		assertEquals(home.getResources().getColor(R.color.v2_tab_color), first.getCurrentTextColor());

		back(home);
		assertEquals(home.getString(R.string.exitmsg), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	/** The texts of the page the pager shows. */
	private static String page(P2PTabHome home) {
		NoScrollViewPager pager = (NoScrollViewPager) home.findViewById(R.id.viewpager);
		// The fragment's view is null until it has been created. The empty string then makes every
		// contains check fail instead of throwing.
		View view = ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return view == null ? "" : texts(view);
	}

	private static void back(P2PTabHome home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
