/*
 * Tests the coupon screen against the stub. coupon() registers and logs in USER on first use, then
 * adds each coupon straight into the stub state under its lock, and each test opens CouponActivity
 * and waits on the list's text. The first test covers pages of 20, the footer that switches to
 * expired coupons, and the back button, which returns to the usable list before it closes the
 * screen. The second covers the empty state and its action button, both with only expired coupons
 * and with none at all.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.beltalin.p2p.userinfo.CouponActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubState;

/**
 * The other version's cash coupons (userinfo/CouponActivity): the usable ones, 20 a page, and the
 * outdated ones; the stub's expiry time decides which list a coupon is in.
 */
public class CouponTest extends AppTestCase {
	/**
	 * The single user that owns every coupon in these tests.
	 */
	private static final String USER = "coupons01";

	@Test
	public void usableCouponsComeInPagesAndTheOutdatedOnesOnRequest() throws Exception {
		// Expiry times are relative to the stub's clock, which decides usable against expired.
		long now = stub.state().now();
		// 21 usable coupons, expiring 1 to 21 days ahead: one more than a page of 20.
		for (int i = 1; i <= 21; i++) {
			coupon(i + ".00", now + i * StubState.DAY);
		}
		// Two expired coupons, one a day old and one only 1000 ms old.
		coupon("30.00", now - StubState.DAY);
		coupon("40.00", now - 1000);
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.list);
		// The adapter count includes header and footer views, so a full first page is 20 coupons
		// plus those.
		waitFor(() -> list.getAdapter().getCount() == 20 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The coupon with 1.00 comes first with its date one day ahead, then 2.00: the soonest to
		// expire are listed first.
		assertTrue(texts(list).contains("\n1.00 yuan\nSign-in reward\nValid until " + date(now + StubState.DAY) + "\n2.00 yuan\n"));
		// Selecting the last coupon row scrolls to the end, which loads page 2 with the 21st
		// coupon.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		waitFor(() -> texts(list).contains("21.00 yuan\nSign-in reward\n"));

		View footer = coupons.findViewById(R.id.show_outdate_list_another);
		assertEquals("Show expired coupons", texts(footer).trim());
		// Back before the expired page comes: the usable coupons stay.
		footer.performClick();
		coupons.findViewById(R.id.back_btn).performClick();
		// Back is pressed before the expired page has loaded, and after idling both the usable
		// coupons and the footer remain.
		idleFor(500);
		assertTrue(texts(list).contains("21.00 yuan\nSign-in reward\n") && texts(list).contains("Show expired coupons"));
		footer.performClick();
		// The coupon that expired 1000 ms ago comes before the one expired a day ago: the most
		// recently expired are listed first.
		waitFor(() -> texts(list).contains("40.00 yuan\nSign-in reward\nExpired on " + date(now - 1000)
				+ "\n30.00 yuan\nSign-in reward\nExpired on " + date(now - StubState.DAY) + "\n"));
		// The expired list has no footer.
		assertFalse(texts(list).contains("Show expired coupons"));

		// The first back leaves the expired list without finishing; only the second back closes
		// the screen.
		coupons.findViewById(R.id.back_btn).performClick();
		assertFalse(coupons.isFinishing());
		waitFor(() -> texts(list).contains("\n1.00 yuan\nSign-in reward\nValid until"));
		coupons.findViewById(R.id.back_btn).performClick();
		assertTrue(coupons.isFinishing());
	}

	@Test
	public void withNoUsableCouponTheListOffersTheOutdatedOnes() throws Exception {
		// The only coupon has already expired.
		coupon("5.00", stub.state().now() - StubState.DAY);
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		waitFor(() -> texts(coupons).contains("No usable coupons.\nShow expired coupons\n"));
		// The empty state's action button opens the expired coupons.
		coupons.findViewById(R.id.state_action).performClick();
		ListView list = coupons.findViewById(R.id.list);
		waitFor(() -> texts(list).contains("5.00 yuan\nSign-in reward\nExpired on "));

		coupons.findViewById(R.id.back_btn).performClick();
		waitFor(() -> texts(coupons).contains("No usable coupons."));
		// All coupons are removed so that the expired list is now empty too.
		synchronized (stub.state()) {
			stub.state().user(USER).coupons.clear();
		}
		coupons.findViewById(R.id.state_action).performClick();
		// With nothing in either list the screen shows the reload message.
		waitFor(() -> texts(coupons).contains("Nothing here yet. Tap to reload."));
	}

	/** A coupon of USER (registered and logged in first) with that value and expiry time. */
	private static void coupon(String amount, long expires) throws Exception {
		// Only the first call registers and logs in; later calls just add coupons to the existing
		// user.
		if (stub.state().user(USER) == null) {
			registerOnStub(USER, "13800000301", "");
			logInAs(USER);
		}
		StubState.Coupon c = new StubState.Coupon();
		c.name = "Sign-in reward";
		c.amount = new BigDecimal(amount);
		c.expires = expires;
		synchronized (stub.state()) {
			// The id is taken from the list size under the lock, giving C0, C1 and so on, and
			// restarting at C0 after a clear.
			c.id = "C" + stub.state().user(USER).coupons.size();
			stub.state().user(USER).coupons.add(c);
		}
	}

	private static String date(long time) {
		// Same pattern as the dates on screen, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
