/*
 * Tests for the money screens run against the stub server that AppTestCase provides, and each test
 * starts with logIn. logIn sets the account up through the app's own requests, writes the bank
 * card, limit and balance straight into the stub's state, and then logs in again so the app reads
 * them back. Every read or write of the stub's state holds the lock of stub.state(). pay drives
 * the submit, confirm and password steps in that order. call blocks until a callback request
 * answers, addRecords seeds history in the stub, and count gives the data rows of a list.
 */
package com.beltalin.p2p.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltalin.p2p.AppTestCase;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.userinfo.ChargeRecordActivity;
import com.beltalin.p2p.v2.asset.ChargeActivity;
import com.beltalin.p2p.v2.asset.FundDetailActivity;
import com.beltalin.p2p.v2.asset.FundManageResultActivity;
import com.beltalin.p2p.v2.asset.ShowBankCardActivity;
import com.beltalin.p2p.v2.asset.WithDrawActivity;
import com.beltalin.p2p.v2.asset.WithDrawRecordActivity;
import com.beltalin.p2p.widget.wheel.WheelView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import data.ChargeRecordDataImpl;
import stub.StubState;

/**
 * The other version's money screens, each started directly: top up and withdraw with the pay
 * password, their result page and records, the withdrawals by state, the fund flow filtered on
 * the wheel, and the bound card.
 */
public class V2MoneyTest extends AppTestCase {
	/**
	 * Shared by logIn, withdraw and stubUser, so every test in this class works on the one stub
	 * user.
	 */
	private static final String NAME = "moneyuser";
	/**
	 * Set as the trade password in logIn and typed by pay; the refusal test types 135790 instead
	 * to get the server's error.
	 */
	private static final String PAY_PWD = "246810";

	@Test
	public void topUpWithThePayPasswordThenSeeTheTopUps() {
		logIn(1, "0.00");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		assertTrue(texts(charge).contains("0 yuan\n"));
		EditText money = charge.findViewById(R.id.money);
		// The field keeps two decimals by cutting, not rounding: 100.567 becomes 100.56, not
		// 100.57.
		money.setText("100.567");
		assertEquals("100.56", money.getText().toString());
		pay(charge, "Top up 100.56 yuan?", PAY_PWD);

		FundManageResultActivity result = next(FundManageResultActivity.class);
		assertTrue(texts(result).contains("Top-up done\nAmount: 100.56 yuan\nTopped up at "));
		// The stub and the app's cached user info both have to show the new balance.
		assertEquals("100.56", stubUser().cashBalance.toPlainString());
		assertEquals("100.56", P2PApplication.getInstance().getUserInfo().getBalance());

		// 24 records of 5.00 plus the 100.56 top-up give 24 × 5 + 100.56 = 220.56 in total, over
		// 25 rows.
		addRecords("recharge", 24, "5.00");
		charge.findViewById(R.id.bar_edit).performClick();
		ChargeRecordActivity records = next(ChargeRecordActivity.class);
		waitFor(() -> texts(records).contains("Topped up in total: 220.56 yuan\n"));
		ListView list = records.findViewById(R.id.list);
		// The first load shows 20 of the 25 rows; scrolling to the end below loads the other 5.
		assertEquals(20, count(list));
		assertTrue(texts(list).contains("Top-up\n100.56\n"));
		list.setSelection(count(list));
		waitFor(() -> count(list) == 25);
	}

	@Test
	public void withdrawWithTheFeeThenSeeTheWithdrawals() {
		logIn(1, "1000.00");
		WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
		waitFor(() -> texts(withdraw).contains("Fee: amount × 0.002, at least 1.00 and at most 50.00 yuan"));
		((EditText) withdraw.findViewById(R.id.money)).setText("2000");
		withdraw.findViewById(R.id.submit_btn).performClick();
		// At 2000 the fee is 2000 × 0.002 = 4.00, so the most allowed from 1000.00 is 1000 − 4 =
		// 996.00.
		assertEquals("You can withdraw at most 996.00 yuan", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.money)).setText("0.5");
		withdraw.findViewById(R.id.submit_btn).performClick();
		// At 0.5 the fee rises to its minimum of 1.00, which is more than the amount itself.
		assertEquals("The amount must be more than the fee of 1.00 yuan", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.money)).setText("500");
		// At 500 the fee is 500 × 0.002 = 1.00, so the confirmation offers 499.00.
		pay(withdraw, "Withdraw 499.00 yuan?", PAY_PWD);

		FundManageResultActivity result = next(FundManageResultActivity.class);
		assertTrue(texts(result).contains("Withdrawal requested\nAmount: 500.00 yuan\nRequested at "));
		// The stub takes the full 500 typed, not the 499 net: 1000 − 500 = 500.
		assertEquals("500.00", stubUser().cashBalance.toPlainString());

		withdraw.findViewById(R.id.bar_edit).performClick();
		WithDrawRecordActivity records = next(WithDrawRecordActivity.class);
		waitFor(() -> texts(records).contains("Withdrawn in total: 500.00 yuan\n"));
		assertTrue(texts(records.findViewById(R.id.list)).contains("Withdrawal\n500.00\n"));
		assertTrue(texts(records).contains("Processing"));
	}

	/** Refusals reach the result page with the server's reason, and nothing is paid. */
	@Test
	public void aWrongPayPasswordOrTooLittleMoneyIsRefusedWithTheServersReason() {
		logIn(1, "1000.00");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		((EditText) charge.findViewById(R.id.money)).setText("50");
		pay(charge, "Top up 50 yuan?", "135790");
		FundManageResultActivity result = next(FundManageResultActivity.class);
		assertTrue(texts(result).contains("Top-up failed\nWrong trade password\nAmount: 50.00 yuan\n"));

		synchronized (stub.state()) {
			stubUser().cashBalance = new BigDecimal("10.00");
		}
		WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
		waitFor(() -> texts(withdraw).contains("Fee: "));
		((EditText) withdraw.findViewById(R.id.money)).setText("300");
		pay(withdraw, "Withdraw 299.00 yuan?", PAY_PWD);
		result = next(FundManageResultActivity.class);
		assertTrue(texts(result).contains("Withdrawal failed\nInsufficient balance: 10.00 available\n"));
		// A refused withdrawal leaves the balance as it was.
		assertEquals("10.00", stubUser().cashBalance.toPlainString());
	}

	@Test
	public void withdrawalsByStateOnThreePages() {
		logIn(1, "1000.00");
		// Three withdrawals a day apart. The 200 is made while bankStatus is 4, and afterwards
		// 1000 − 600 = 600 is left.
		withdraw("100");
		stub.advanceClock(StubState.DAY);
		synchronized (stub.state()) {
			stubUser().bankStatus = 4;
		}
		withdraw("200");
		stub.advanceClock(StubState.DAY);
		withdraw("300");
		assertEquals("600.00", stubUser().cashBalance.toPlainString());

		// Full name needed because the WithDrawRecordActivity imported from v2.asset has the same
		// simple name.
		com.beltalin.p2p.userinfo.WithDrawRecordActivity states = Robolectric
				.buildActivity(com.beltalin.p2p.userinfo.WithDrawRecordActivity.class).setup().get();
		// The fragment's view can still be null before it is attached, so the wait checks that
		// first.
		waitFor(() -> states.fragment1.getView() != null && texts(states.fragment1.getView()).contains("300.00\n"));
		// The first page holds only the latest withdrawal, the 300.
		assertEquals(1, count(states.fragment1.getView().findViewById(R.id.list)));
		states.findViewById(R.id.tab2).performClick();
		waitFor(() -> texts(states.fragment2.getView()).contains("Withdrawal\n100.00\n"));
		states.findViewById(R.id.tab3).performClick();
		waitFor(() -> states.fragment3.getView() != null
				&& texts(states.fragment3.getView()).contains("Withdrawal\n200.00\n"));
		// The 200 made while bankStatus was 4 lands on the third page, marked failed.
		assertTrue(texts(states.fragment3.getView()).contains("Failed"));
	}

	@Test
	public void fundFlowFilteredByTypeOnTheWheel() {
		logIn(1, "0.00");
		addRecords("recharge", 1, "1000.00");
		addRecords("invest", 2, "300.00");
		addRecords("withdraw", 1, "100.00");
		FundDetailActivity detail = Robolectric.buildActivity(FundDetailActivity.class).setup().get();
		ListView list = detail.findViewById(R.id.list);
		// One top-up, two investments and one withdrawal give four rows with no filter.
		waitFor(() -> count(list) == 4);
		assertTrue(texts(list).contains("Investment\n-300.00\n"));
		detail.findViewById(R.id.bar_edit).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.filter_view).getVisibility());
		WheelView wheel = detail.findViewById(R.id.filtername);
		assertEquals(Arrays.asList("All", "Top-up", "Withdrawal", "Investment"), Arrays.asList(wheel.getDisplayedValues()));
		// Index 3 among the displayed values is Investment, which should leave only the two 300.00
		// rows.
		wheel.setCurrentItem(3);
		detail.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> count(list) == 2);
		assertTrue(texts(list).contains("Investment\n-300.00\n"));
		assertFalse(texts(list).contains("Top-up"));
		// Confirming the filter also hides the filter panel.
		assertEquals(View.GONE, detail.findViewById(R.id.filter_view).getVisibility());
	}

	@Test
	public void theBoundCardWithItsBank() {
		logIn(1, "0.00");
		ShowBankCardActivity card = Robolectric.buildActivity(ShowBankCardActivity.class).setup().get();
		assertTrue(texts(card).contains("Industrial and Commercial Bank of China\n6222020200112233\n"));
		ImageView icon = card.findViewById(R.id.bank_pic);
		// The bank code ICBC written in logIn chooses both the bank's name and bank_icon_01.
		assertEquals(R.drawable.bank_icon_01, shadowOf(icon.getDrawable()).getCreatedFromResId());
		card.findViewById(R.id.bar_edit).performClick();
		Intent call = shadowOf(card).getNextStartedActivity();
		// The bar button starts a dial intent instead of opening a screen.
		assertEquals("tel:4000123456", call.getDataString());
	}

	/** An empty list says so; without network it says that, and it loads again when the network is back. */
	@Test
	public void listsShowEmptyAndOfflineAndReloadWhenTheNetworkIsBack() {
		logIn(1, "0.00");
		ChargeRecordActivity records = Robolectric.buildActivity(ChargeRecordActivity.class).setup().get();
		com.beltalin.p2p.userinfo.WithDrawRecordActivity states = Robolectric
				.buildActivity(com.beltalin.p2p.userinfo.WithDrawRecordActivity.class).setup().get();
		// Both screens load empty first; the test waits for both before taking the network away.
		waitFor(() -> texts(records).contains("Nothing here yet. Tap to reload.") && states.fragment2.getView() != null
				&& texts(states.fragment2.getView()).contains("Nothing here yet. Tap to reload."));
		setNetwork(false);
		assertTrue(texts(records).contains("The network is not connected. Tap to try again."));
		assertTrue(texts(states.fragment2.getView()).contains("The network is not connected."));
		// These records are added while offline, so the screens can only show them by reloading
		// once the network is back.
		addRecords("recharge", 1, "80.00");
		addRecords("withdraw", 1, "30.00");
		setNetwork(true);
		waitFor(() -> texts(records).contains("Topped up in total: 80.00 yuan\n")
				&& texts(states.fragment2.getView()).contains("Withdrawal\n30.00\n"));
		assertTrue(texts(records.findViewById(R.id.list)).contains("Top-up\n80.00\n"));
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * The user registers and sets the trade password through the app's requests, the stub gives the card (bankStatus given) and the balance,
	 * and the app logs in again to see them.
	 */
	private static void logIn(int bankStatus, String balance) {
		// Registers at the stub and logs the app in, through AppTestCase.
		registerAndLogIn(NAME, "13912345678");
		UserImpl users = new UserImpl();
		// The trade password goes through the app's request, and call waits for its answer.
		call(l -> users.setTradePwd(P2PApplication.getInstance().getCurrentUser(), PAY_PWD, l, ""));
		// Written straight into the stub, so the app does not see these values until the login
		// below.
		synchronized (stub.state()) {
			StubState.User u = stubUser();
			u.bankStatus = bankStatus;
			u.bankCardNo = "6222020200112233";
			u.bankCode = "ICBC";
			u.maxAmt = "50000";
			u.cashBalance = new BigDecimal(balance);
		}
		// The second login fetches the card, limit and balance into the app's current user.
		call(l -> users.login(NAME, "secret1", l, ""));
	}

	/** Submits the amount typed, confirms the message shown, and pays with the password. */
	private static void pay(android.app.Activity screen, String confirmation, String pwd) {
		screen.findViewById(R.id.submit_btn).performClick();
		// The confirmation dialog appears first; its message carries the net amount, as in
		// Withdraw 499.00 yuan? for 500.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(confirmation, shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the password dialog time to open after the confirm tap.
		idleFor(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pwd)).setText(pwd);
		dialog.findViewById(R.id.ok).performClick();
		// Peeks instead of taking, so the caller's next() can still get the started result screen.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	private static void withdraw(String amount) {
		// Goes through the data layer instead of the withdraw screen. The user's name is passed
		// for both of the first two arguments.
		call(l -> new ChargeRecordDataImpl().withdraw(NAME, NAME, amount, PAY_PWD, l, ""));
	}

	/** Records the stub keeps, from a week ago on. */
	private static void addRecords(String kind, int n, String amount) {
		synchronized (stub.state()) {
			for (int i = 0; i < n; i++) {
				StubState.Record r = new StubState.Record();
				r.id = kind + i;
				r.kind = kind;
				r.amount = new BigDecimal(amount);
				r.fee = new BigDecimal("0.00");
				// Times start a week before the stub's clock, one second apart: with i = 2 the
				// time is a week ago plus 2000 ms.
				r.time = stub.state().now() - 7 * StubState.DAY + i * 1000;
				r.note = kind;
				// Records with the same kind added in a second call get the same ids again, since
				// ids are only kind plus the index.
				stubUser().records.add(r);
			}
		}
	}

	private static void call(Consumer<CallBackListener> request) {
		// A one-element array, because the anonymous listener can only capture a final variable
		// and still has to set the flag.
		final boolean[] done = {false};
		request.accept(new CallBackListener() {
			@Override
			public void onResponseOK() {
				done[0] = true;
			}

			@Override
			public void onResponseErro(int code) {
				// Any error code the request reports ends the test with that code.
				throw new AssertionError("server code " + code);
			}
		});
		// Waits until the listener has seen a success; an error never sets the flag.
		waitFor(() -> done[0]);
	}

	private static int count(View list) {
		ListView l = (ListView) list;
		// Header and footer views, such as a loading row, are not counted as data rows.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static StubState.User stubUser() {
		// Taken under the same lock as every write to the stub's state.
		synchronized (stub.state()) {
			return stub.state().user(NAME);
		}
	}
}
