/*
 * Tests the investing screens against the stub: the home tab's adverts and recommended loan cards,
 * the loans tab with paging and pull to refresh, a loan's three detail tabs and its agreement, and
 * the pay screen's checks and the stub's refusals. Helpers open screens (loansTab, openLoan,
 * payScreen), make gestures (drag, scroll), and set stub state either directly under its lock or
 * through its endpoints. seedLoans points the stub at a larger seed file through a system
 * property, and dropExtraLoans undoes that after each test. Loan rows sit one position lower in
 * the list, below a header.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.invest.InvestDetailActivity;
import com.beltalin.p2p.invest.InvestPayActivity;
import com.beltalin.p2p.widget.PullToRefreshListView;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubState;

/**
 * The investing jobs: the home tab, the loan list, a loan's detail, investing in it, and the web
 * pages they open.
 */
public class InvestTest extends AppTestCase {
	/**
	 * The password typed on the login screen in payScreen.
	 */
	private static final String PASSWORD = "secret1";

	@After
	public void dropExtraLoans() {
		// Runs only when seedLoans set the property; clearing it and resetting gives the next test
		// the default loans.
		if (System.getProperty(StubState.SEED_PROPERTY) != null) {
			System.clearProperty(StubState.SEED_PROPERTY);
			stub.reset();
		}
	}

	@Test
	public void homeTabShowsTheStubsAdvertsAndRecommendedLoans() {
		P2PTabHome home = Robolectric.buildActivity(P2PTabHome.class).setup().get();
		final LinearLayout cards = (LinearLayout) home.findViewById(R.id.investScrollView);
		// Waits until the three loan cards are built.
		waitFor(() -> cards.getChildCount() == 3);
		assertTrue(texts(cards).contains("Equipment lease (nearly full)\nAnnual rate 9.00%"));
		assertTrue(texts(cards).contains("95.00%"));
		// A swipe on the strip moves the next card into place once the strip stops.
		View strip = home.findViewById(R.id.scrollView);
		// A horizontal drag from x 300 to 100 in 50 px steps at y 100.
		drag(strip, 300, 100, 250, 100, 200, 100, 150, 100, 100, 100);
		idleFor(1000);
		Thread.interrupted(); // the snap ends by interrupting the main thread, this test's own
		// The strip's scroll must equal the gap between the first two cards' left edges, that is
		// exactly one card.
		assertEquals(cards.getChildAt(1).getLeft() - cards.getChildAt(0).getLeft(), strip.getScrollX());
		// The banner pages show the stub's own PNGs (320 x 171), not the placeholder.
		final ViewPager pages = (ViewPager) home.findViewById(R.id.viewPager);
		// Waits until the first page holds a decoded bitmap 320 px wide instead of the
		// placeholder.
		waitFor(() -> {
			Drawable d = ((ImageView) pages.getChildAt(0)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 320;
		});
		assertEquals(3, pages.getAdapter().getCount());
		pages.getChildAt(0).performClick();
		WebActivity web = next(WebActivity.class);
		assertEquals("Details\n", texts(web.findViewById(R.id.bar_title)));
		// Tapping an advert opens the web screen on the stub's advert page.
		assertEquals(stub.baseUrl() + "/advert/page/new-lender",
				shadowOf((WebView) web.findViewById(R.id.treaty)).getLastLoadedUrl());

		// The detail screen is started asynchronously, so started() waits for it.
		cards.getChildAt(1).findViewById(R.id.invest).performClick();
		InvestDetailActivity detail = started(InvestDetailActivity.class);
		assertTrue(texts(detail).contains("Car purchase bridge loan"));
	}

	@Test
	public void loanListPagesRefreshesAndOpensALoan() throws Exception {
		// 25 loans: one page of 20 plus 5 more.
		seedLoans(25);
		P2PTabHome home = loansTab();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.list);
		// A footer is present while more pages remain.
		assertEquals(20, rows(list));
		assertEquals(1, list.getFooterViewsCount());
		// Scrolling to the last row asks for page 2; the list is then complete.
		scroll(list, 5000);
		waitFor(() -> rows(list) == 25);
		// The footer is removed once page 2 brings the list to 25 rows.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("Farm machinery (failed to fill)", loan(list, 24).getTitle());

		// The first loan is renamed on the stub, so only a fresh load can show the new title.
		synchronized (stub.state()) {
			stub.state().loan("1001").title = "Tea shop, second shop";
		}
		scroll(list, -10000);
		// A downward drag from the top of the list, from y 10 to 900, is the pull that refreshes.
		drag(list, 50, 10, 50, 100, 50, 400, 50, 900);
		waitFor(() -> "Tea shop, second shop".equals(loan(list, 0).getTitle()));
		// A refresh reloads only the first page, so the list drops back to 20 rows.
		assertEquals(20, rows(list));

		// Position 2 is loan row 1, because of the header.
		list.performItemClick(list.getChildAt(2), 2, 0);
		InvestDetailActivity detail = started(InvestDetailActivity.class);
		assertTrue(texts(detail).contains("Car purchase bridge loan"));
	}

	@Test
	public void loanDetailShowsItsThreePagesAndTheAgreement() {
		P2PTabHome home = loansTab();
		InvestDetailActivity detail = openLoan(home, 1);
		String terms = texts(detail.mInvestDetailFragment.getView());
		// The expected repayment date is the loan's endTime plus its 30-day term, formatted as the
		// screen shows it.
		assertTrue(terms, terms.startsWith("Car purchase bridge loan\nAnnual rate 8.50%\n+0.5% reward\nTerm 30 days\n"
				+ "Loan amount 20,000.00 yuan\nInvestment unit 50 yuan\nRepayment Monthly interest, principal at maturity\n"
				+ "Repayment date " + new SimpleDateFormat("yyyy-MM-dd").format(stub.state().loan("1002").endTime + 30 * StubState.DAY)));
		// Worked check: 2,000 invested of 20,000 is 10.00%, leaving 18,000 open, which is shown as
		// 1.80 in units of ten thousand.
		assertTrue(terms, terms.contains("Investors 1\nStill open 1.80 ten thousand yuan\n10.00%\n"));

		detail.findViewById(R.id.tab2).performClick();
		idleFor(100);
		String borrower = texts(detail.mBorrowerInfoFragment.getView());
		assertTrue(borrower, borrower.contains("bridging a car purchase"));
		assertTrue(borrower, borrower.contains("+0.50% on top of the annual rate"));

		detail.findViewById(R.id.tab3).performClick();
		idleFor(100);
		// The third tab moves the pager to index 2.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
		String lenders = texts(detail.mLendListFragment.getView());
		// The lender name is masked on screen, and the amount follows it.
		assertTrue(lenders, lenders.startsWith("l******3\n2000.00 yuan\n"));

		detail.findViewById(R.id.tab1).performClick();
		idleFor(100);
		// Tapping the agreement text opens the loan agreement in the web screen.
		detail.mInvestDetailFragment.getView().findViewById(R.id.investCheckboxText).performClick();
		WebActivity web = next(WebActivity.class);
		assertEquals("Loan agreement\n", texts(web.findViewById(R.id.bar_title)));
		assertEquals("http://www.lender.example/loaninfo/contract?id=8",
				shadowOf((WebView) web.findViewById(R.id.treaty)).getLastLoadedUrl());

		// A loan that is already repaying says so, and cannot be invested in.
		InvestDetailActivity full = openLoan(home, 3);
		assertTrue(texts(full.mInvestDetailFragment.getView()).contains("Repaying"));
		assertFalse(full.findViewById(R.id.investBtn).isEnabled());
	}

	@Test
	public void investingTakesTheMoneyAndGrowsTheLoan() throws Exception {
		// The investor has a balance of 1000.00.
		register("investor1", "13800000001", "1000.00");
		P2PTabHome home = loansTab();
		// Row 2 is loan 1003, which has 500 still open.
		InvestDetailActivity detail = openLoan(home, 2);
		InvestPayActivity pay = payScreen(detail, "investor1");
		waitFor(() -> texts(pay).contains("Still open: 500.00 yuan\nYou can invest up to: 500.00 yuan\nYour balance: 1000.00 yuan"));
		// The amount field is filled in with the 500 that can be invested.
		assertEquals("500", ((EditText) pay.findViewById(R.id.payamt)).getText().toString());

		((EditText) pay.findViewById(R.id.payamt)).setText("300");
		button(pay, "Invest now").performClick();
		// The confirm dialog's positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(pay::isFinishing);
		assertEquals("Investment done", ShadowToast.getTextOfLatestToast());
		synchronized (stub.state()) {
			// 1000 - 300 = 700 left; the loan's rest is 500 - 300 = 200; the new investment is the
			// third one, at index 2.
			assertEquals(new BigDecimal("700.00"), stub.state().user("investor1").cashBalance);
			StubState.Loan loan = stub.state().loan("1003");
			assertEquals(new BigDecimal("200.00"), loan.rest());
			assertEquals("investor1", loan.investments.get(2).userName);
		}
		// The app's cached current user shows the new balance as well.
		assertEquals(700.0, Double.parseDouble(P2PApplication.getInstance().getCurrentUser().getCashBalance()), 0);

		// The result goes back through the detail screen to the list, whose row grows.
		shadowOf(detail).receiveResult(new Intent(detail, InvestPayActivity.class), 47875, shadowOf(pay).getResultIntent());
		assertTrue(detail.isFinishing());
		assertEquals(47875, shadowOf(detail).getResultCode());
		shadowOf(home).receiveResult(new Intent(home, InvestDetailActivity.class), 47875, shadowOf(detail).getResultIntent());
		Investment row = loan((ListView) home.findViewById(R.id.list), 2);
		assertEquals("1003", row.getLoanId());
		// The list row's fill weight now reflects the new investment.
		assertEquals(98.0, row.getFinishWeight(), 0);
	}

	@Test
	public void payScreenRulesTheStubsRefusalsAndAFullLoan() throws Exception {
		// The other investor's token is kept so it can invest directly on the stub, outside the
		// app.
		String other = register("investor2", "13800000002", "1000.00");
		register("investor1", "13800000001", "250.00");
		InvestPayActivity pay = payScreen(openLoan(loansTab(), 2), "investor1");
		waitFor(() -> texts(pay).contains("Your balance: 250.00 yuan"));
		// The screen's own rules: a whole number above 0, a multiple of the unit, not over what is open.
		String[][] refused = {{"", "Please enter a whole amount"}, {"0", "Please enter a whole amount"}, {"150", "The amount must be a multiple of 100 yuan"},
				{"600", "The amount is more than what is still open"}};
		// Each of these amounts is refused with its toast before any confirm dialog appears.
		for (String[] amount : refused) {
			((EditText) pay.findViewById(R.id.payamt)).setText(amount[0]);
			button(pay, "Invest now").performClick();
			assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		// The stub refuses more than the balance, and more than is left once another lender took
		// part meanwhile.
		invest("300", "Insufficient balance: 250.00 available", pay);
		// The other investor takes 400, leaving 100 of the 500 open.
		callStub("/trade/invest", "token", other, "userName", "investor2", "loanId", "1003", "investAmt", "400");
		// The screen still counts 500 as open, so 200 passes locally and only the stub refuses it.
		invest("200", "Only 100 of this loan is left", pay);
		assertFalse(pay.isFinishing());
		// 100 fills the loan completely.
		invest("100", "Investment done", pay);
		synchronized (stub.state()) {
			StubState.Loan loan = stub.state().loan("1003");
			// A full loan reaches status 3, and each of its investments gets 3 schedule entries.
			assertEquals(3, loan.status);
			for (StubState.Investment in : loan.investments) {
				assertEquals(3, in.schedule.size());
			}
			// 250 less 100, plus the full loan's 1% reward on the 100.
			assertEquals(new BigDecimal("151.00"), stub.state().user("investor1").cashBalance);
		}
	}

	@Test
	public void topUpFromThePayScreenGoesToTheStepStillMissing() throws Exception {
		// A zero balance, and the real-name check has not been passed.
		register("investor1", "13800000001", "0.00");
		InvestPayActivity pay = payScreen(openLoan(loansTab(), 0), "investor1");
		View topUp = button(pay, "Top up");
		topUp.performClick();
		// Before the real-name check, top up sends the user to the identity step.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.beltalin.p2p.userinfo.AuthenActivity", i.getComponent().getClassName());
		assertEquals("authen_identity", i.getStringExtra("extra_authen"));
		// With the check passed but the card photo under review (status 5), top up only shows a
		// toast.
		P2PApplication.getInstance().getCurrentUser().setAuthStatus(1);
		P2PApplication.getInstance().getCurrentUser().setBankStatus(5);
		topUp.performClick();
		assertEquals("Your bank card photo is being reviewed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// With bank status 1, top up opens the charge screen.
		P2PApplication.getInstance().getCurrentUser().setBankStatus(1);
		topUp.performClick();
		assertEquals("com.beltalin.p2p.userinfo.ChargeActivity",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------------------------------

	/** Pays the amount on the pay screen, confirms, and waits for the toast that follows. */
	private static void invest(String amount, String toast, InvestPayActivity pay) {
		// The toast record is cleared first so the wait cannot be met by an earlier toast with the
		// same text, such as a previous "Investment done".
		ShadowToast.reset();
		((EditText) pay.findViewById(R.id.payamt)).setText(amount);
		button(pay, "Invest now").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The tab screen on its loans tab, with the first page shown. */
	private static P2PTabHome loansTab() {
		P2PTabHome home = Robolectric.buildActivity(P2PTabHome.class).setup().get();
		// The second tab holds the loans; the idle lets it attach before the list is looked up.
		home.findViewById(R.id.tab2).performClick();
		idleFor(100);
		final ListView list = (ListView) home.findViewById(R.id.list);
		waitFor(() -> rows(list) > 0);
		return home;
	}

	private static InvestDetailActivity openLoan(P2PTabHome home, int row) {
		ListView list = (ListView) home.findViewById(R.id.list);
		// Position row + 1, which skips the header.
		list.performItemClick(list.getChildAt(row + 1), row + 1, 0);
		return started(InvestDetailActivity.class);
	}

	/** Waits until the app starts an activity, then starts it as next() does. */
	private static <T extends Activity> T started(Class<T> cls) {
		// peekNextStartedActivity leaves the intent in place, so next() can still take it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(cls);
	}

	private static int rows(ListView list) {
		// Counts only the data rows, leaving out header and footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Investment loan(ListView list, int row) {
		return (Investment) list.getItemAtPosition(row + 1);
	}

	/** A finger moves the list by that many pixels (negative: back up). */
	private static void scroll(ListView list, int by) {
		// Ten steps of by / 10 pixels each, idling 20 ms between them so paging can react. The
		// integer division drops any remainder: 5000 gives 500 per step, and 15 gives 1 per step,
		// only 10 in all.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(by / 10);
			idleFor(20);
		}
	}

	/** A finger goes down on the view, moves through the points (x, y pairs) and lets go. */
	private static void drag(View view, int... xy) {
		long t = SystemClock.uptimeMillis();
		// n is the number of points; a trailing odd value is ignored.
		int n = xy.length / 2;
		for (int i = 0; i <= n; i++) {
			// Events 0 to n: DOWN at the first point, MOVE at each later point, and UP at the last
			// point again, because p is clamped to n - 1. For example, 5 points give DOWN, 4 MOVEs
			// and UP, 50 ms apart.
			int p = Math.min(i, n - 1) * 2;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, xy[p], xy[p + 1], 0));
		}
	}

	private static View button(Activity activity, String text) {
		// Searches the whole window for a view whose text matches exactly.
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		// A depth-first search that returns the first match, or null if none is found.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The stub's loans plus copies of the first one, count loans in all (until the test ends). */
	private static void seedLoans(int count) throws Exception {
		// Reads the default seed and pads its loans array with copies of the first loan until it
		// has count entries, with ids "20" + i (for example 203 when 3 exist already). If the
		// array already has count or more, nothing is added.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(StubState.seedPath()), StandardCharsets.UTF_8));
		JSONArray loans = seed.getJSONArray("loans");
		for (int i = loans.length(); i < count; i++) {
			loans.put(new JSONObject(loans.getJSONObject(0).toString()).put("loanId", "20" + i)
					.put("title", "Extra loan " + i).put("recommend", false));
		}
		Path file = Files.createTempFile("seed", ".json");
		// The temp file is deleted when the JVM exits.
		file.toFile().deleteOnExit();
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The property points the stub at the new file, and reset reloads it; dropExtraLoans
		// undoes both after the test.
		System.setProperty(StubState.SEED_PROPERTY, file.toString());
		stub.reset();
	}

	/** Registers a user on the stub, as RegisterActivity does, with that balance; returns its token. */
	private static String register(String name, String phone, String balance) throws Exception {
		// Registers through the stub's own flow, then overwrites the balance under the lock.
		String token = registerOnStub(name, phone, "");
		synchronized (stub.state()) {
			stub.state().user(name).cashBalance = new BigDecimal(balance);
		}
		return token;
	}

	/** Logged out, the invest button asks for a login first; once logged in it opens the pay screen. */
	private static InvestPayActivity payScreen(InvestDetailActivity detail, String name) {
		// While logged out the first click opens login, and the same button opens the pay screen
		// after login.
		detail.findViewById(R.id.investBtn).performClick();
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.pwd)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// Login runs asynchronously, so the test waits for the login screen to finish before
		// tapping again.
		waitFor(login::isFinishing);
		detail.findViewById(R.id.investBtn).performClick();
		return next(InvestPayActivity.class);
	}
}
