/*
 * Checks the daily sign-in screen: signedBefore registers and logs in USER and writes past
 * sign-ins into the stub with a running day count, and openSignIn fetches the sign-in record
 * through the app's SignApiImpl and starts SignActivity with it as an extra. Tests check the sign
 * button, calendar cells, the success dialog and the stub's sign and coupon records. Two tests
 * move the stub clock to 15 January or 31 March of next year to exercise month edges, and cell
 * finds the grid's first day of the month and builds that day's view from the adapter.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltalin.p2p.activity.SignActivity;
import com.beltalin.p2p.tast.CallBackListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.SignApiImpl;
import stub.StubState;

/**
 * The other version's daily sign-in (activity/SignActivity), started as its home tab would start
 * it: with the sign-in state just fetched.
 */
public class SignInTest extends AppTestCase {
	private static final String USER = "signer01";

	@Test
	public void signInTodayShowsTheRewardTheDaysSignedAndTheRules() throws Exception {
		LocalDate today = LocalDate.now();
		// The first day of the previous month, the earliest month the calendar can show.
		LocalDate lastMonth = today.withDayOfMonth(1).minusMonths(1);
		// Yesterday gets run 1, so today's sign-in continues the run to 2.
		signedBefore(today.minusDays(1), lastMonth);
		SignActivity sign = openSignIn();
		assertTrue(texts(sign).contains(month(today) + "\n"));
		assertEquals("Sign in", text(sign, R.id.sign_txt));
		// Today's cell is not marked before signing in.
		assertFalse(cell(sign, today.getDayOfMonth()).isActivated());

		sign.findViewById(R.id.sign_btn).performClick();
		waitFor(() -> "Signed in today".equals(text(sign, R.id.sign_txt)));
		// A 2-day run earns a 2.00 reward, stored on the stub as the day's run of 2 and a single
		// coupon.
		Dialog done = successDialog("2 days in a row", "2.00");
		done.findViewById(R.id.btn).performClick();
		assertFalse(done.isShowing());
		assertFalse(sign.findViewById(R.id.sign_btn).isEnabled());
		assertTrue(cell(sign, today.getDayOfMonth()).isActivated());
		StubState.User u = stub.state().user(USER);
		assertEquals(Integer.valueOf(2), u.signs.get(today.toString()));
		assertEquals(1, u.coupons.size());
		assertEquals(new BigDecimal("2.00"), u.coupons.get(0).amount);

		sign.findViewById(R.id.last_month).performClick();
		assertTrue(texts(sign).contains(month(lastMonth) + "\n"));
		// Last month shows its first day as signed and its second as not; going back further is
		// disabled.
		assertTrue(cell(sign, 1).isActivated());
		assertFalse(cell(sign, 2).isActivated());
		assertFalse(sign.findViewById(R.id.last_month).isEnabled());
		// Two steps forward from last month land on next month.
		sign.findViewById(R.id.next_month).performClick();
		sign.findViewById(R.id.next_month).performClick();
		assertTrue(texts(sign).contains(month(today.plusMonths(1)) + "\n"));
		sign.findViewById(R.id.current_month).performClick();
		assertTrue(texts(sign).contains(month(today) + "\n"));
		assertTrue(cell(sign, today.getDayOfMonth()).isActivated());

		sign.findViewById(R.id.bar_edit).performClick();
		WebActivity rules = next(WebActivity.class);
		String url = rules.getIntent().getStringExtra("extra_web_url");
		// The rules page comes from the stub and is fetched directly to check its content.
		assertEquals(stub.baseUrl() + "/sign/rules", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Sign in once a day"));
		}
	}

	@Test
	public void theSeventhDayInARowEarnsMoreAndASecondSignInTheSameDayIsRefused() throws Exception {
		LocalDate today = LocalDate.now();
		// Six earlier days get runs 1 to 6, so today is the seventh in a row.
		signedBefore(today.minusDays(6), today.minusDays(5), today.minusDays(4), today.minusDays(3),
				today.minusDays(2), today.minusDays(1));
		SignActivity first = openSignIn();
		// The second screen is opened before signing in, so its record still says today is
		// unsigned.
		SignActivity stale = openSignIn();

		first.findViewById(R.id.sign_btn).performClick();
		waitFor(() -> "Signed in today".equals(text(first, R.id.sign_txt)));
		successDialog("7 days in a row", "10.00");

		// The stub refuses this second sign-in, so it adds no sign and no coupon: 6 earlier days
		// plus today give 7.
		stale.findViewById(R.id.sign_btn).performClick();
		waitFor(() -> "You have already signed in today".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, stub.state().user(USER).signs.size());
		assertEquals(1, stub.state().user(USER).coupons.size());
	}

	@Test
	public void inJanuaryTheCalendarGoesBackToDecemberAndNoFurther() throws Exception {
		LocalDate today = LocalDate.now();
		// Day 15 of next year; the clock moves forward by the number of days up to it.
		LocalDate january = today.plusYears(1).withDayOfYear(15);
		stub.advanceClock(ChronoUnit.DAYS.between(today, january) * StubState.DAY);
		// No past days: only register and log in.
		signedBefore();
		SignActivity sign = openSignIn();
		assertTrue(texts(sign).contains(month(january) + "\n"));
		sign.findViewById(R.id.last_month).performClick();
		assertTrue(texts(sign).contains(month(january.minusMonths(1)) + "\n"));
		// From January the calendar goes back to December and no further.
		assertFalse(sign.findViewById(R.id.last_month).isEnabled());
	}

	@Test
	public void fromThe31stTheNextMonthOf30DaysStartsInItsOwnColumn() throws Exception {
		LocalDate today = LocalDate.now();
		LocalDate march31 = LocalDate.of(today.getYear() + 1, 3, 31);
		stub.advanceClock(ChronoUnit.DAYS.between(today, march31) * StubState.DAY);
		signedBefore();
		SignActivity sign = openSignIn();
		sign.findViewById(R.id.next_month).performClick();
		ListAdapter days = ((GridView) sign.findViewById(R.id.day)).getAdapter();
		// The grid starts weeks on Sunday, since getValue gives Monday 1 to Sunday 7 and % 7 turns
		// Sunday to 0; if 1 April were a Wednesday, item 3 would hold "1" after three blank cells.
		assertEquals("1", days.getItem(march31.plusDays(1).getDayOfWeek().getValue() % 7));
	}

	// ---------------------------------------------------------------------------------------

	/** USER, logged in, signed in on those days before (the stub's state). */
	private static void signedBefore(LocalDate... days) throws Exception {
		registerOnStub(USER, "13800000101", "");
		logInAs(USER);
		synchronized (stub.state()) {
			int run = 1;
			for (LocalDate d : days) {
				// Runs count up in argument order, whatever the gaps between the dates.
				stub.state().user(USER).signs.put(d.toString(), run++);
			}
		}
	}

	/** SignActivity with the sign-in state fetched by the app's SignApiImpl. */
	private static SignActivity openSignIn() {
		SignApiImpl api = new SignApiImpl();
		// The callbacks do nothing; the test polls getSignRecord instead.
		api.getSignInfo(USER, new CallBackListener() {
			@Override
			public void onResponseOK() {
			}

			@Override
			public void onResponseErro(int code) {
			}
		}, "");
		waitFor(() -> api.getSignRecord() != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class)
				.putExtra("extra_sign_recordinfo", api.getSignRecord());
		return Robolectric.buildActivity(SignActivity.class, intent).setup().get();
	}

	/** The success dialog shown, which must say those days and that reward. */
	private static Dialog successDialog(String days, String reward) {
		// Looks for a showing dialog that has the days view, and fails if none does.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.signDays) != null) {
				assertEquals(days, ((TextView) d.findViewById(R.id.signDays)).getText().toString());
				assertEquals(reward, ((TextView) d.findViewById(R.id.signReward)).getText().toString());
				return d;
			}
		}
		throw new AssertionError("no success dialog");
	}

	/** The calendar's cell of that day of the month shown, as its adapter draws it. */
	private static View cell(SignActivity sign, int day) {
		GridView grid = sign.findViewById(R.id.day);
		ListAdapter days = grid.getAdapter();
		int first = 0;
		// Skips the leading cells until the first day of the month, written either "1" or "L1".
		while (!"1".equals(days.getItem(first)) && !"L1".equals(days.getItem(first))) {
			first++;
		}
		// Builds a new view for that day from the adapter rather than taking the on-screen child,
		// so the state it shows is the adapter's.
		return days.getView(first + day - 1, null, grid);
	}

	private static String month(LocalDate d) {
		// The month title in the form the calendar's header shows it.
		return d.getYear() + "年" + d.getMonthValue() + "月";
	}

	private static String text(SignActivity sign, int id) {
		return ((TextView) sign.findViewById(id)).getText().toString();
	}
}
