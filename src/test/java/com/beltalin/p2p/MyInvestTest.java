/*
 * Checks the My Investments screen and its three pages: raising, repaying and finished
 * investments, and the repayment schedule of one. Investments are made directly on the stub
 * through invests, and the stub clock is moved so loans pass from raising to repaying to finished;
 * the screen is reached from the User tab through openMyInvestments. rows waits until a page's
 * list holds exactly the expected number of items before reading its texts, and clickRow clicks an
 * item by its index after the headers. The paging test switches the network off and on to check
 * that a failed page load can be retried by scrolling again.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.p2p.entity.InvestReturn;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.fragment.BaseFragment;
import com.beltalin.p2p.invest.InvestDetailActivity;
import com.beltalin.p2p.userinfo.InvestReturnDetailActivity;
import com.beltalin.p2p.userinfo.MyInvestActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.StubState;

/**
 * My investments: the user's investments while raising, repaying and finished, and the repayment
 * schedule of one.
 */
public class MyInvestTest extends AppTestCase {
	private static final String NAME = "bob001";

	/** Logs bob in with 20000 and invests through /trade/invest, loan id and amount in turn. */
	private static void invests(String... loansAndAmounts) throws Exception {
		String token = storeLogin(NAME, "13800000009");
		synchronized (stub.state()) {
			stub.state().user(NAME).cashBalance = new BigDecimal("20000.00");
		}
		for (int i = 0; i < loansAndAmounts.length; i += 2) {
			callStub("/trade/invest", "token", token, "userName", NAME, "loanId", loansAndAmounts[i], "investAmt",
					loansAndAmounts[i + 1]);
		}
	}

	private static MyInvestActivity openMyInvestments() {
		// The entry lives in the User tab's fragment view, so the tab home is built first.
		openUserTab().get().mUserFragment.getView().findViewById(R.id.invest_view).performClick();
		return next(MyInvestActivity.class);
	}

	private static ListView list(BaseFragment page) {
		return (ListView) page.getView().findViewById(R.id.list);
	}

	/** The page's rows (waiting for that many), their texts one per line. */
	private static String rows(BaseFragment page, int count) {
		// getView is null until the fragment is created, so it is checked before the list is read;
		// headers and footers are left out of the count.
		waitFor(() -> page.getView() != null && list(page).getCount() - list(page).getHeaderViewsCount()
				- list(page).getFooterViewsCount() == count);
		idleFor(100);
		return texts(list(page));
	}

	private static void clickRow(BaseFragment page, int row) {
		ListView list = list(page);
		// The position counts header views; getChildAt uses the same number, which matches only
		// while the list is scrolled to the top.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void myInvestmentsListsEachStateAndOpensTheLoanOrItsRepayments() throws Exception {
		synchronized (stub.state()) {
			// Pushing 1001's end time 60 days out keeps it raising through the 32-day clock move
			// below.
			stub.state().loan("1001").endTime += 60 * StubState.DAY; // still raising after the clock moves
		}
		// 1001 keeps raising; the last 500 fill 1003 and the last 18000 fill 1002 (30 days).
		invests("1001", "100", "1003", "500", "1002", "18000");
		stub.advanceClock(32 * StubState.DAY); // 1002 is repaid, 1003 has paid its first month
		MyInvestActivity mine = openMyInvestments();

		String investing = rows(mine.mInvestingFragment, 1);
		assertTrue(investing, investing.contains("Tea shop working capital\nAnnual rate 10.00%\n100.00 yuan\n"
				+ "Term: 6 months\n"));
		clickRow(mine.mInvestingFragment, 0);
		// The click may start the detail later, so the test waits until an intent is queued before
		// taking it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InvestDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the whole Investment object, whose loan id must be the clicked
		// row's.
		assertEquals("1001", ((Investment) detail.getSerializableExtra("extra_invest")).getLoanId());

		mine.findViewById(R.id.tab2).performClick();
		String repaying = rows(mine.mCashBackingFragment, 1);
		assertTrue(repaying, repaying.contains("Equipment lease (nearly full)\nAnnual rate 9.00%\n500.00 yuan\n"
				+ "Term: 3 months\n"));
		clickRow(mine.mCashBackingFragment, 0);
		InvestReturnDetailActivity returns = next(InvestReturnDetailActivity.class);
		ListView schedule = (ListView) returns.findViewById(R.id.list);
		// A 3-month loan has three periods in its schedule.
		waitFor(() -> schedule.getAdapter().getCount() == 3);
		idleFor(100);
		String periods = texts(schedule);
		// Interest per period is 500 x 9% / 12 = 3.75; period 1 is repaid, so nothing remains due
		// on it.
		assertTrue(periods, periods.startsWith("Period 1/3\n500.00 yuan\nRepaid\n0.00 yuan\n3.75 yuan\n"));
		// Period 3 is still pending with the full 500.00 principal due.
		assertTrue(periods, periods.contains("Period 3/3\n500.00 yuan\nPending\n500.00 yuan\n3.75 yuan\n"));
		// A row shown again for a period that is not overdue keeps no overdue label.
		int first = schedule.getHeaderViewsCount();
		((InvestReturn) schedule.getItemAtPosition(first)).setOverdueStatus(1);
		View row = schedule.getAdapter().getView(first, null, schedule);
		// Built fresh with overdue status 1, the first row shows some overdue label.
		assertFalse(((TextView) row.findViewById(R.id.overdue_status)).getText().toString().isEmpty());
		row = schedule.getAdapter().getView(first + 1, row, schedule);
		assertEquals("", ((TextView) row.findViewById(R.id.overdue_status)).getText().toString());

		mine.findViewById(R.id.tab3).performClick();
		String finished = rows(mine.mHasFinishedFragment, 1);
		assertTrue(finished, finished.contains("Car purchase bridge loan\n"));
		assertEquals(View.VISIBLE, list(mine.mHasFinishedFragment).getChildAt(1).findViewById(R.id.finish_pic)
				.getVisibility());
	}

	@Test
	public void myInvestmentsComeInPagesOfTwenty() throws Exception {
		// 42 entries are 21 pairs, 21 investments of 100 in loan 1001, one more than a page of 20.
		String[] orders = new String[42];
		for (int i = 0; i < orders.length; i += 2) {
			orders[i] = "1001";
			orders[i + 1] = "100";
		}
		invests(orders);
		MyInvestActivity mine = openMyInvestments();
		rows(mine.mInvestingFragment, 20);
		ListView list = list(mine.mInvestingFragment);
		// Index of the last item before the footer, the row whose selection asks for the next
		// page.
		int last = list.getCount() - list.getFooterViewsCount() - 1;
		// Without network the next page fails; once it is back, the next scroll down loads it.
		setNetwork(false);
		list.setSelection(last); // scrolls to the last row
		// Gives the failed page request time to end before the network returns.
		idleFor(500);
		setNetwork(true);
		// Jumping back to the top first makes reaching the last row a new scroll that can trigger
		// the load.
		list.setSelection(0);
		list.setSelection(last);
		rows(mine.mInvestingFragment, 21);
	}
}
