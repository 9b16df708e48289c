/*
 * Checks the User tab, and the account screens it leads to, against the stub server. Each test
 * first shapes alice's record in the stub's shared state, usually through verified. It then opens
 * the tab with open or openUserTab and assigns the controller to home, which tab, opens and
 * refresh all read. Screens are driven by typing into fields and tapping buttons. Results are
 * judged by toasts, started intents and the stub's records. Changes made on the stub after the tab
 * is open show only once refresh has cycled the tab screen and its text holds the expected value.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.userinfo.AuthenActivity;
import com.beltalin.p2p.userinfo.BankCardActivity;
import com.beltalin.p2p.userinfo.BankCardBindActivity;
import com.beltalin.p2p.userinfo.ChargeActivity;
import com.beltalin.p2p.userinfo.FundCensusActivity;
import com.beltalin.p2p.userinfo.MyInvestActivity;
import com.beltalin.p2p.userinfo.SecurSetActivity;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;
import com.beltalin.p2p.userinfo.WithDrawActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubState;

/**
 * The account jobs of the User tab: the tab itself, authentication, charge, withdraw and the
 * fund summary.
 */
public class UserTabTest extends AppTestCase {
	private static final String NAME = "alice01";
	private static final String PHONE = "13800000001";
	private static final String ID = "11010519491231002X";
	/**
	 * Session token from storeLogin, needed when a test calls the stub's API itself, as the fund
	 * summary test does.
	 */
	private String token;
	/**
	 * Set by open or openUserTab; tab, opens and refresh all read it, so one of those two must run
	 * first.
	 */
	private ActivityController<P2PTabHome> home;

	private static StubState.User account() {
		return stub.state().user(NAME);
	}

	/** Logs alice in; the stub holds her as verified, with a usable ICBC card and the balance. */
	private void verified(String balance) throws Exception {
		token = storeLogin(NAME, PHONE);
		// All the fields change in one block under the state's lock, the same lock that every
		// other edit and read in these tests takes.
		synchronized (stub.state()) {
			StubState.User u = account();
			u.authStatus = 1;
			u.name = "Zhang San";
			u.idcardNo = ID;
			u.bankCardNo = "6222020200112233445";
			u.bankCode = "ICBC";
			u.bankStatus = 1;
			u.maxAmt = "50000";
			// setScale(2) without a rounding mode throws if rounding is needed, so the balance may
			// have at most two decimals; for example 1234567.5 becomes 1234567.50.
			u.cashBalance = new BigDecimal(balance).setScale(2);
		}
	}

	/** The User tab, then the screen that the entry opens. */
	private <T extends Activity> T open(int entry, Class<T> cls) {
		home = openUserTab();
		// The entry is looked up in the user fragment's view, which exists once openUserTab has
		// returned.
		tab().findViewById(entry).performClick();
		return next(cls);
	}

	private View tab() {
		return home.get().mUserFragment.getView();
	}

	/** The tab comes back to the front and shows the server's user again. */
	private void refresh(String expected) {
		// Cycling pause and resume brings the tab to the front again; the wait lasts until the
		// tab's text holds expected, so an old value keeps it waiting.
		home.pause().resume();
		waitFor(() -> texts(tab()).contains(expected));
	}

	/** Taps the entry and checks the screen it asks for (null: none). */
	private Intent opens(int entry, Class<?> cls) {
		tab().findViewById(entry).performClick();
		// getNextStartedActivity takes the intent off the application's list, so a later call does
		// not see it again.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Compares class names, with null on both sides when nothing started, so a null cls
		// asserts that the tap opened no screen.
		assertEquals(cls == null ? null : cls.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	private void opensAuthen(int entry, String mode) {
		// The extra must name the step, for example authen_phone or authen_identity in the tests
		// below.
		assertEquals(mode, opens(entry, AuthenActivity.class).getStringExtra("extra_authen"));
	}

	private static String toast() {
		// String.valueOf turns a missing toast into the text null, so the comparisons never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the button and waits for the toast. */
	private static void tap(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		// The text is compared on each poll, so an older toast with the same text would end the
		// wait at once.
		waitFor(() -> toast.equals(toast()));
	}

	/** Types the amount, submits, checks the confirm dialog's message, taps OK, waits for the toast. */
	private static void submit(Activity a, String amount, String message, String toast) {
		type(a, R.id.money, amount);
		a.findViewById(R.id.submit_btn).performClick();
		// The dialog is read without waiting, so it must already exist when the tap returns.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(toast()));
	}

	private static String money(BigDecimal v) {
		// Fixes two decimals, so recorded amounts such as 300 and 1 compare as 300.00 and 1.00.
		return v.setScale(2).toPlainString();
	}

	/** The screen has closed, the stub recorded the move and the User tab shows the new balance. */
	private void done(Activity a, String record, String balance) {
		assertTrue(a.isFinishing());
		synchronized (stub.state()) {
			// The newest record is the last in the list; its kind, amount and fee are joined into
			// one string for a single comparison.
			StubState.Record r = account().records.get(account().records.size() - 1);
			assertEquals(record, r.kind + " " + money(r.amount) + " fee " + money(r.fee));
		}
		refresh(balance);
	}

	@Test
	public void userTabShowsTheServersAccountAndOpensEachEntry() throws Exception {
		verified("1234567.5");
		home = openUserTab();
		// The balance is grouped with commas and shown with two decimals: 1234567.5 appears as
		// 1,234,567.50 yuan.
		assertEquals(NAME + "\nSecurity\nBalance\n1,234,567.50 yuan\nZhang San\n" + PHONE
				+ "\nTop up\nWithdraw\nBank card\nBound\nMy investments\nFund summary\n", texts(tab()));
		// With alice fully verified and her card usable, each entry opens its own screen directly.
		opens(R.id.charge, ChargeActivity.class);
		opens(R.id.withdraw, WithDrawActivity.class);
		opens(R.id.bank_view, BankCardActivity.class);
		opens(R.id.invest_view, MyInvestActivity.class);
		opens(R.id.cash_census, FundCensusActivity.class);
		opens(R.id.set, SecurSetActivity.class);
	}

	@Test
	public void userTabSendsEachEntryToTheStepStillMissing() throws Exception {
		verified("0");
		synchronized (stub.state()) {
			// With both phone and identity unverified, the entries that need either one are sent
			// to the phone step first.
			account().phoneStatus = 0;
			account().authStatus = 0;
		}
		home = openUserTab();
		// The name step starts nothing while the phone is unverified; it only shows a toast.
		opens(R.id.authen_name_view, null);
		assertEquals("Please verify your mobile number first", toast());
		opensAuthen(R.id.authen_phone_view, "authen_phone");
		opensAuthen(R.id.charge, "authen_phone");
		opensAuthen(R.id.withdraw, "authen_phone");
		opensAuthen(R.id.bank_view, "authen_phone");

		synchronized (stub.state()) {
			account().phoneStatus = 1;
		}
		// Once the stub marks the phone verified, the refreshed tab shows it, and the same entries
		// now lead to the identity step.
		refresh("Verify mobile number\nVerified\nVerify real name\nNot verified");
		opensAuthen(R.id.authen_name_view, "authen_identity");
		opensAuthen(R.id.charge, "authen_identity");

		synchronized (stub.state()) {
			account().authStatus = 1;
		}
		// Labels that the tab shows for bankStatus 2 to 6, matched by position to the rows of
		// routes.
		String[] states = { "Awaiting amount check", "Check failed, add again", "Upload a card photo",
				"Photo under review", "Photo rejected" };
		Class<?>[][] routes = { // charge, withdraw, bank card for bankStatus 2..6
				{ BankCardBindActivity.class, BankCardBindActivity.class, BankCardBindActivity.class },
				{ BankCardActivity.class, BankCardActivity.class, BankCardActivity.class },
				{ UploadBankPicActivity.class, WithDrawActivity.class, UploadBankPicActivity.class },
				{ null, WithDrawActivity.class, null },
				{ UploadBankPicActivity.class, WithDrawActivity.class, UploadBankPicActivity.class } };
		// bankStatus is s + 2, so s = 3 is status 5, the only row whose charge and card entries
		// start nothing.
		for (int s = 0; s < states.length; s++) {
			synchronized (stub.state()) {
				account().bankStatus = s + 2;
				account().cardUploadTime = stub.state().now(); // 5: the photo stays under review
			}
			refresh("Bank card\n" + states[s]);
			opens(R.id.charge, routes[s][0]);
			opens(R.id.withdraw, routes[s][1]);
			opens(R.id.bank_view, routes[s][2]);
		}
		// The toast from the status 5 taps must still be the latest after status 6's taps.
		assertEquals("Your bank card photo is being reviewed", toast());
	}

	@Test
	public void authenticationBindsThePhoneThenSendsTheIdentity() throws Exception {
		storeLogin(NAME, PHONE);
		synchronized (stub.state()) {
			// An empty phone with status 0 makes the phone step ask for a number, which then
			// becomes the one bound.
			account().phone = "";
			account().phoneStatus = 0;
		}
		home = openUserTab();
		tab().findViewById(R.id.authen_phone_view).performClick();
		// The controller is kept so the screen can be destroyed later and its SMS observers
		// counted.
		ActivityController<AuthenActivity> page = nextController(AuthenActivity.class);
		AuthenActivity authen = page.get();
		type(authen, R.id.phone, "13900000002");
		tap(authen, R.id.get_ck_code_btn, "The SMS code has been sent");
		// The code that the stub last sent to that number is typed back.
		type(authen, R.id.ck_code, stub.lastSmsCode("13900000002"));
		tap(authen, R.id.submit_btn, "Mobile number verified");

		// After the phone step the same screen moves on to the identity step, and its title shows
		// which step it is on.
		assertEquals("Verify real name", ((TextView) authen.findViewById(R.id.bar_title)).getText().toString());
		authen.findViewById(R.id.bankmark).performClick();
		Intent web = shadowOf(authen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.p2p-lender.example/account.html", web.getStringExtra("extra_web_url"));
		type(authen, R.id.name, "Zhang San");
		type(authen, R.id.identity, ID);
		tap(authen, R.id.submit_btn, "Real name verified");
		assertTrue(authen.isFinishing());
		page.destroy();
		// After the screen is destroyed, smsObservers() must be 0.
		assertEquals(0, smsObservers());
		synchronized (stub.state()) {
			// Phone, phone status, name, ID and auth status are joined into one string, so a
			// single assert shows any mismatch.
			assertEquals("13900000002 1 Zhang San " + ID + " 1", account().phone + " " + account().phoneStatus
					+ " " + account().name + " " + account().idcardNo + " " + account().authStatus);
		}
		refresh("Zhang San\n13900000002\n");
	}

	@Test
	public void authenticationRefusesAWrongCodeAndAnIdentityThatDoesNotPass() throws Exception {
		storeLogin(NAME, PHONE);
		synchronized (stub.state()) {
			account().phoneStatus = 0;
		}
		AuthenActivity authen = open(R.id.authen_phone_view, AuthenActivity.class);
		type(authen, R.id.phone, PHONE);
		tap(authen, R.id.get_ck_code_btn, "The SMS code has been sent");
		// Picks a code certain to differ from the one sent: 654321 if the real code is 123456,
		// otherwise 123456.
		type(authen, R.id.ck_code, stub.lastSmsCode(PHONE).equals("123456") ? "654321" : "123456");
		tap(authen, R.id.submit_btn, "Wrong verification code");
		// A wrong code keeps the screen open and leaves the stub's phone status at 0.
		assertFalse(authen.isFinishing());

		synchronized (stub.state()) {
			assertEquals(0, account().phoneStatus);
			account().phoneStatus = 1;
		}
		refresh("Verify mobile number\nVerified\n");
		tab().findViewById(R.id.authen_name_view).performClick();
		authen = next(AuthenActivity.class);
		type(authen, R.id.name, "Zhang San");
		// A five-digit number draws the format toast, while the full-length number below reaches
		// the verification refusal instead.
		type(authen, R.id.identity, "12345");
		tap(authen, R.id.submit_btn, "Please enter a valid ID card number");
		type(authen, R.id.identity, "110105194912310021"); // wrong check digit
		tap(authen, R.id.submit_btn, "The name and ID number did not pass verification");
		assertFalse(authen.isFinishing());
		synchronized (stub.state()) {
			assertEquals(0, account().authStatus);
		}
	}

	@Test
	public void chargeAddsTheAmountToTheBalanceOnTheUserTab() throws Exception {
		verified("100");
		ChargeActivity charge = open(R.id.charge, ChargeActivity.class);
		// texts(charge) is the assert message, so a failure prints the screen; the card tail, the
		// fee and the 50000 limit taken from maxAmt must all appear.
		assertTrue(texts(charge), texts(charge).contains("card ending 33445\nFee: 0.00 yuan\nLimit per top-up: 50000 yuan"));
		submit(charge, "1200.50", "Top up 1200.50 yuan?", "Top-up done");
		// 100 + 1200.50 = 1300.50, which the tab shows as 1,300.50 yuan.
		done(charge, "recharge 1200.50 fee 0.00", "1,300.50 yuan");
	}

	@Test
	public void chargeChecksTheAmountBeforeAskingAndSendsNothingOnCancel() throws Exception {
		verified("0");
		ChargeActivity charge = open(R.id.charge, ChargeActivity.class);
		EditText money = (EditText) charge.findViewById(R.id.money);
		// The amount field keeps at most two decimals (12.345 becomes 12.34), and a leading zero
		// is kept alone (07 becomes 0).
		money.setText("12.345");
		assertEquals("12.34", money.getText().toString());
		money.setText("07");
		assertEquals("0", money.getText().toString());
		money.setText("");
		tap(charge, R.id.submit_btn, "Please enter a valid amount");
		money.setText("50000.01");
		// 50000.01 exceeds maxAmt 50000, so the field is cleared and no confirm dialog is shown.
		tap(charge, R.id.submit_btn, "The amount is above the limit");
		assertEquals("", money.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Exactly the limit passes the check and reaches the dialog.
		money.setText("50000");
		charge.findViewById(R.id.submit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel must send nothing: after a second of idle the balance is still 0.00 and no record
		// exists.
		idleFor(1000);
		synchronized (stub.state()) {
			assertEquals("0.00 0", money(account().cashBalance) + " " + account().records.size());
		}
	}

	@Test
	public void withdrawShowsTheFeeRuleAndTakesTheAmountFromTheBalance() throws Exception {
		verified("1000");
		WithDrawActivity withdraw = open(R.id.withdraw, WithDrawActivity.class);
		// The fee rule only appears after the screen opens, hence the wait. For 300 the fee is 300
		// × 0.002 = 0.60, which is below the minimum, so 1.00 is charged, as the record below
		// shows.
		waitFor(() -> texts(withdraw).contains("Fee: amount × 0.002, at least 1.00 and at most 50.00 yuan"));
		assertTrue(texts(withdraw).contains("Available balance: 1,000.00 yuan"));
		submit(withdraw, "300", "Withdraw 300 yuan?", "Withdrawal requested");
		// The tab shows 1000 − 300 = 700.00, while the fee appears only in the record.
		done(withdraw, "withdraw 300.00 fee 1.00", "700.00 yuan");
	}

	@Test
	public void withdrawRefusesNothingAndMoreThanTheBalance() throws Exception {
		verified("1000");
		WithDrawActivity withdraw = open(R.id.withdraw, WithDrawActivity.class);
		// Zero is refused before any dialog appears, whereas an amount above the balance passes
		// the dialog and is refused only after confirming.
		type(withdraw, R.id.money, "0");
		tap(withdraw, R.id.submit_btn, "Please enter a valid amount");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		submit(withdraw, "1000.01", "Withdraw 1000.01 yuan?", "Insufficient balance: 1000.00 available");
		assertFalse(withdraw.isFinishing());
		synchronized (stub.state()) {
			assertEquals("1000.00", money(account().cashBalance));
		}
	}

	@Test
	public void fundSummaryShowsTheTotalsOfTheUsersInvestments() throws Exception {
		verified("1000");
		// The last 500 fill loan 1003 (reward 1%, 9% a year, interest monthly): it repays.
		assertEquals(3, callStub("/trade/invest", "token", token, "userName", NAME, "loanId", "1003", "investAmt",
				"500").getInt("status"));
		// 500 × 9% / 12 = 3.75, the monthly interest that the 32 days on the stub's clock let fall
		// due.
		stub.advanceClock(32 * StubState.DAY); // the first month's interest, 3.75, is paid
		FundCensusActivity fund = open(R.id.cash_census, FundCensusActivity.class);
		int[] ids = { R.id.money, R.id.corpus_amt, R.id.interest_amt, R.id.invest_amt, R.id.reward_amt };
		String[] shown = new String[ids.length];
		// All five fields are read on each poll, and polling stops when the invested amount shows
		// 500.00, so every value comes from the same filled screen.
		waitFor(() -> {
			for (int i = 0; i < ids.length; i++) {
				shown[i] = ((TextView) fund.findViewById(ids[i])).getText().toString();
			}
			return shown[3].equals("500.00 yuan");
		});
		// The values, in order: money, corpus, interest, invest and reward; 5.00 is 1% of 500, and
		// 8.75 equals 3.75 + 5.00.
		assertEquals("8.75 yuan|500.00 yuan|7.50 yuan|500.00 yuan|5.00 yuan", String.join("|", shown));
	}
}
