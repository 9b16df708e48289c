package com.beltalin.p2p.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.AppTestCase;
import com.beltalin.p2p.LoginActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.invest.InvestPayActivity;
import com.beltalin.p2p.userinfo.InvestReturnInfoActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.v2.invest.InvestDetailActivity;
import com.beltalin.p2p.v2.userinfo.AuthenStepActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import api.InvestInfo;
import data.InvestReturnItem;
import stub.StubState;

/**
 * The other version's loan detail (its terms and pages from the server, the invest button's way
 * through login and back to this loan, authentication and the pay screen, what a done investment
 * changes) and its repayment instalment screen.
 */
public class V2InvestTest extends AppTestCase {

	@Test
	public void logInFromTheLoanInvestAndThePagesShowTheInvestment() throws Exception {
		account("investor1", "13900000001", true);
		InvestDetailActivity detail = detail("1003");
		String terms = texts(detail.findViewById(R.id.detail_first));
		assertTrue(terms, terms.contains("Equipment lease (nearly full)\n+1.00% reward\nAnnual rate 9.00%\n"
				+ "Term 3 months\nAmount 1 ten thousand yuan\n"));
		assertEquals("95.00", ((TextView) detail.findViewById(R.id.percent)).getText().toString());
		assertTrue(terms, terms.contains("Still open\n500.00 yuan\nRepayment\nMonthly interest, principal at maturity\n"
				+ "Per investment\n100 to 500 yuan\n"));
		assertTrue(texts(detail).contains("The machine is pledged"));
		String lenders = page(detail, 2);
		assertTrue(lenders, lenders.contains("l******1\n6000.00 yuan\n"));
		assertTrue(page(detail, 3).contains("The repayment plan starts once the loan is full"));

		logInFrom(detail, "investor1");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		detail.findViewById(R.id.investBtn).performClick();
		InvestPayActivity pay = next(InvestPayActivity.class);
		waitFor(() -> texts(pay).contains("Your balance: 2000.00 yuan"));
		((EditText) pay.findViewById(R.id.payamt)).setText("500");
		ArrayList<View> found = new ArrayList<>();
		pay.getWindow().getDecorView().findViewsWithText(found, "Invest now", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(pay::isFinishing);
		shadowOf(detail).receiveResult(pay.getIntent(), 47875, shadowOf(pay).getResultIntent());
		assertTrue(detail.isFinishing());
		synchronized (stub.state()) {
			assertEquals(3, stub.state().loan("1003").status);
			assertEquals(new BigDecimal("1505.00"), stub.state().user("investor1").cashBalance);
		}

		InvestDetailActivity again = detail("1003");
		Button invest = again.findViewById(R.id.investBtn);
		assertFalse(invest.isEnabled());
		assertEquals("Sold out", invest.getText().toString());
		assertTrue(texts(again).contains("Repaying"));
		assertTrue(page(again, 2).startsWith("i*******1\n500.00 yuan\n"));
		String plan = page(again, 3);
		assertTrue(plan, plan.contains("Period 1/3\n10,000.00 yuan\nPending\n0.00 yuan\n75.00 yuan\n"));
		assertTrue(plan, plan.contains("Period 3/3\n10,000.00 yuan\nPending\n10,000.00 yuan\n75.00 yuan\n"));
	}

	/**
	 * A stored login whose data did not come from the server this time is logged in again with
	 * the user's name and password (api.PwdRequester); then a user who has not verified the
	 * identity is sent to the authentication steps.
	 */
	@Test
	public void staleLoginLogsInAgainThenTheUnverifiedUserIsSentToAuthenticate() throws Exception {
		account("investor2", "13900000002", false);
		InvestDetailActivity detail = detail("1001");
		logInFrom(detail, "investor2");
		P2PApplication.getInstance().initUser();
		User user = P2PApplication.getInstance().getCurrentUser();
		String storedToken = user.getToken();
		assertFalse(user.userFormNet);

		detail.findViewById(R.id.investBtn).performClick();
		waitFor(() -> user.userFormNet);
		assertFalse(storedToken.equals(user.getToken()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		detail.findViewById(R.id.investBtn).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AuthenStepActivity.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * Loans that no longer raise money: a failed one shows its state and its page turns the
	 * button off; a repaying one's plan sums its investments' periods and marks the repaid ones.
	 */
	@Test
	public void loansThatNoLongerRaiseMoney() throws Exception {
		InvestDetailActivity failed = detail("1006");
		assertTrue(texts(failed).contains("Failed"));
		assertFalse(failed.findViewById(R.id.investBtn).isEnabled());
		assertEquals("Invest", ((Button) failed.findViewById(R.id.investBtn)).getText().toString());

		String plan = page(detail("1004"), 3);
		assertTrue(plan, plan.contains("Period 1/12\n30,000.00 yuan\nRepaid\n"));
		assertTrue(plan, plan.contains("Period 2/12\n30,000.00 yuan\nPending\n"));
		assertTrue(plan, plan.contains("275.00 yuan\n"));
	}

	@Test
	public void anInstalmentShowsItsAmountsDatesAndStateAndOpensTheAgreement() throws Exception {
		String token = account("investor3", "13900000003", true);
		String investId = callStub("/trade/invest", "token", token, "userName", "investor3", "loanId", "1003",
				"investAmt", "500").getString("investId");
		stub.advanceClock(32 * StubState.DAY);
		JSONObject first = callStub("/trade/queryReceivedPayment", "token", token, "userName", "investor3",
				"investId", investId, "pageNum", "1", "pageSize", "20").getJSONArray("receivedList").getJSONObject(0);
		InvestReturnInfoActivity info = instalment(first);
		assertTrue(texts(info), texts(info).contains("Repayments\nAgreement\nPeriod 1/3\nInvested\n500 yuan\n"
				+ "Status\nRepaid\nOverdue\nPrincipal\n0 yuan\nInterest\n3.75 yuan\nService fee\n0 yuan\n"
				+ "Overdue interest\n0 yuan\nTotal\n3.75 yuan\nDue date\n" + first.getString("preRepayDate")
				+ "\nRepaid on\n" + first.getString("repayDate") + "\n"));

		info.findViewById(R.id.bar_edit).performClick();
		Intent web = shadowOf(info).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(R.string.web_title_loanagreement, web.getIntExtra(Constants.EXTRA_WEB_TITLE, 0));
		assertTrue(web.getStringExtra(Constants.EXTRA_WEB_URL).startsWith("http"));
		info.findViewById(R.id.back_btn).performClick();
		assertTrue(info.isFinishing());
	}

	/**
	 * An instalment not yet repaid and overdue shows its overdue state and no repayment date
	 * ("null" from the server); without an instalment the screen keeps its labels and the
	 * agreement does nothing.
	 */
	@Test
	public void anOverdueInstalmentAndNone() throws Exception {
		JSONObject overdue = new JSONObject().put("periods", "2/6").put("investAmt", "12345.5").put("status", "0")
				.put("overdueStatus", "2").put("corpusAmt", "2000").put("interestAmt", "92.59")
				.put("serviceFee", "1.5").put("overdueInterest", "3.1").put("totalAmt", "2097.19")
				.put("preRepayDate", "2026-01-05").put("repayDate", "null");
		String shown = texts(instalment(overdue));
		assertTrue(shown, shown.contains("Period 2/6\nInvested\n12,345.5 yuan\nStatus\nPending\n"
				+ "Overdue\nSeriously overdue\nPrincipal\n2,000 yuan\n"));
		assertTrue(shown, shown.endsWith("Due date\n2026-01-05\nRepaid on\n"));

		InvestReturnInfoActivity none = Robolectric.buildActivity(InvestReturnInfoActivity.class).setup().get();
		assertTrue(texts(none).endsWith("Agreement\nInvested\nStatus\nOverdue\nPrincipal\nInterest\nService fee\n"
				+ "Overdue interest\nTotal\nDue date\nRepaid on\n"));
		none.findViewById(R.id.bar_edit).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------

	/** The detail of a loan as a list hands it over: an InvestInfo made from the server's loan. */
	private static InvestDetailActivity detail(String loanId) throws Exception {
		InvestInfo invest = new InvestInfo();
		invest.init(callStub("/loan/show", "loanId", loanId));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestDetailActivity.class);
		intent.putExtra("extra_invest", invest);
		InvestDetailActivity detail = Robolectric.buildActivity(InvestDetailActivity.class, intent).setup().get();
		waitFor(() -> texts(detail).contains("Investors"));
		return detail;
	}

	/** The texts of a page, after its tab was tapped and its request came back. */
	private static String page(InvestDetailActivity detail, int tab) {
		detail.findViewById(tab == 2 ? R.id.tab2 : R.id.tab3).performClick();
		idleFor(500);
		View page = (tab == 2 ? detail.recordFragment : detail.repayFragment).getView();
		waitFor(() -> texts(page).matches("(?s).*(yuan|No investments yet|once the loan is full).*"));
		return texts(page);
	}

	/** The instalment screen, started with the instalment the server sent. */
	private static InvestReturnInfoActivity instalment(JSONObject fromServer) throws Exception {
		InvestReturnItem item = new InvestReturnItem();
		item.init(fromServer);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestReturnInfoActivity.class);
		intent.putExtra("extra_invest_return_item", item);
		return Robolectric.buildActivity(InvestReturnInfoActivity.class, intent).setup().get();
	}

	/** Taps invest while logged out and logs in on the login screen that opens. */
	private static void logInFrom(InvestDetailActivity detail, String name) {
		detail.findViewById(R.id.investBtn).performClick();
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.pwd)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
	}

	/** A user (password secret1, 2000 yuan) registered at the stub; verified: identity done too. */
	private static String account(String name, String phone, boolean verified) throws Exception {
		String token = storeLogin(name, phone);
		synchronized (stub.state()) {
			StubState.User u = stub.state().user(name);
			u.authStatus = verified ? 1 : 0;
			u.cashBalance = new BigDecimal("2000.00");
		}
		return token;
	}
}
