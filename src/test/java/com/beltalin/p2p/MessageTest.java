/*
 * Checks the message list and message detail screens against the stub server, where money
 * operations made through stub calls leave messages for the user. Both tests bind a card and log
 * in through withCard, build MessageActivity with Robolectric, then poll with waitFor until the
 * asynchronous load has filled the ListView. Assertions look at both the views and the stub's own
 * record of the user's messages, so the list's read and delete actions must reach the stub. row
 * turns an item index into the child view on screen.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.beltalin.p2p.v2.asset.MessageActivity;
import com.beltalin.p2p.v2.asset.MessageDetailActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubState;

/**
 * The other version's messages (v2/asset/MessageActivity, MessageDetailActivity): the stub writes
 * one to the user for each operation on the user's money.
 */
public class MessageTest extends AppTestCase {
	/**
	 * Registered on the stub and used to look up its state, so every assertion on stub data reads
	 * this user.
	 */
	private static final String USER = "reader01";

	@Test
	public void myOperationsMessagesOpenAndAreMarkedReadAndDeleted() throws Exception {
		String token = withCard();
		callStub("/trade/recharge", "token", token, "rechargeAmt", "1000");
		callStub("/trade/invest", "token", token, "loanId", "1003", "investAmt", "500");
		callStub("/trade/carryOut", "token", token, "carryOutAmt", "100");
		// Moving the stub clock 32 days lets loan 1003 pay its first period, which adds the
		// repayment message; together with the three calls above this gives the five titles
		// asserted below, newest first.
		stub.advanceClock(32 * StubState.DAY);

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = messages.findViewById(R.id.list);
		waitFor(() -> texts(list).contains("Repayment received\n"));
		StringBuilder titles = new StringBuilder();
		// Only adapter items are counted, so header and footer views are subtracted here and the
		// header count offsets each position read.
		for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			titles.append(((entity.Message) list.getItemAtPosition(list.getHeaderViewsCount() + i)).title).append('\n');
		}
		assertEquals("Repayment received\nWithdrawal made\nReward received\nInvestment made\nCharge received\n",
				titles.toString());
		// Before anything is opened, the newest row still shows its unread marker.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread).getVisibility());

		tapRow(list, 0);
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		// The stub keeps messages oldest first, so its last one is the newest, the repayment shown
		// in row 0.
		StubState.Message repaid = stub.state().user(USER).messages.get(stub.state().user(USER).messages.size() - 1);
		assertEquals("Repayment received", repaid.title);
		// The detail shows title, date and content one per line; the expected date is one month
		// after today's real date.
		assertTrue(texts(detail).contains("Repayment received\n" + LocalDate.now().plusMonths(1) + "\n"
				+ repaid.content + "\n"));
		// The amount may be any decimal, but the loan and the period 1 of 3 are fixed by the
		// investment above.
		assertTrue(repaid.content, repaid.content.matches("You were repaid [0-9.]+ yuan: loan 1003 period 1/3\\."));
		detail.findViewById(R.id.back_btn).performClick();
		assertTrue(detail.isFinishing());

		messages.findViewById(R.id.bar_edit).performClick();
		// Setting all read closes the edit menu once done, so waiting for the menu to be gone
		// waits for the request.
		messages.findViewById(R.id.set_all_read).performClick();
		waitFor(() -> messages.findViewById(R.id.message_menu).getVisibility() == View.GONE);
		// A read row hides its marker as INVISIBLE, not GONE, keeping the row layout the same.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.unread).getVisibility());
		for (StubState.Message m : stub.state().user(USER).messages) {
			assertTrue(m.read);
		}

		messages.findViewById(R.id.bar_edit).performClick();
		messages.findViewById(R.id.delete_all).performClick();
		// Once every message is deleted the list falls back to its empty text.
		waitFor(() -> texts(messages).contains("Nothing here yet. Tap to reload."));
		assertTrue(stub.state().user(USER).messages.isEmpty());
	}

	@Test
	public void messagesComeInPagesOfTwenty() throws Exception {
		String token = withCard();
		// Recharges of 1 to 21 yuan make 21 messages, one more than a page; newest first, 21.00
		// leads page 1 and 1.00 is alone on page 2.
		for (int i = 1; i <= 21; i++) {
			callStub("/trade/recharge", "token", token, "rechargeAmt", String.valueOf(i));
		}
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = messages.findViewById(R.id.list);
		waitFor(() -> texts(list).contains("Your charge of 21.00 yuan"));
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Selecting the last item before the footer is what asks the list for the next page.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		waitFor(() -> texts(list).contains("Your charge of 1.00 yuan"));
	}

	/** USER, logged in, with a bound bank card; the user's token. */
	private static String withCard() throws Exception {
		// The empty third argument registers without a referral code.
		String token = registerOnStub(USER, "13800000401", "");
		// Locks the stub's state while changing it, as the other direct writes in these tests do;
		// bankStatus 1 with a card number marks the card as bound.
		synchronized (stub.state()) {
			stub.state().user(USER).bankStatus = 1;
			stub.state().user(USER).bankCardNo = "6222020200112233";
		}
		logInAs(USER);
		return token;
	}

	private static View row(ListView list, int item) {
		// getChildAt counts only visible children, so the first visible position is subtracted; an
		// off-screen row gives null.
		return list.getChildAt(list.getHeaderViewsCount() + item - list.getFirstVisiblePosition());
	}
}
