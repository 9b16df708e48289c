package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.beltalin.p2p.userinfo.RecomendActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's referral records (userinfo/RecomendActivity): the users who registered with
 * this user's referral code (user name or phone number, given as "recommend" to /user/regist, the
 * key of the other version's register screen), 20 a page, newest first.
 */
public class ReferralTest extends AppTestCase {
	private static final String USER = "referrer1";
	private static final String PHONE = "13800000201";

	@Test
	public void theUsersWhoRegisteredWithMyCodeComeInPages() throws Exception {
		registerOnStub(USER, PHONE, "");
		for (int i = 1; i <= 21; i++) {
			String name = String.format("friend%02d", i);
			String token = registerOnStub(name, String.format("139000000%02d", i), i % 2 == 0 ? PHONE : USER);
			if (i == 21) {
				synchronized (stub.state()) {
					stub.state().user(name).cashBalance = new BigDecimal("100.00");
				}
				callStub("/trade/invest", "token", token, "userName", name, "loanId", "1001", "investAmt", "100");
			}
		}
		registerOnStub("stranger1", "13900000099", "someone");
		logInAs(USER);

		RecomendActivity referrals = Robolectric.buildActivity(RecomendActivity.class).setup().get();
		ListView list = referrals.findViewById(R.id.list);
		waitFor(() -> texts(list).contains("fr****21\n139****0021\nRegistered "));
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(texts(list).contains("fr****20\n139****0020\n"));
		// The screen loads page 1 twice (create and resume): should the later answer come after
		// page 2, it shows page 1 again, and the next scroll to the last row loads page 2 again.
		waitFor(() -> {
			list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
			return texts(list).contains("fr****01\n139****0001\n");
		});
		assertFalse(texts(list).contains("st****r1"));
		assertEquals(View.GONE, referrals.findViewById(R.id.empty_view).getVisibility());

		tapRow(list, 0);
		assertEquals("fr****21 has invested", ShadowToast.getTextOfLatestToast());
		tapRow(list, 1);
		assertEquals("fr****20 has not invested yet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyListAndAFailedLoadSaySo() throws Exception {
		registerOnStub(USER, PHONE, "");
		logInAs(USER);
		RecomendActivity none = Robolectric.buildActivity(RecomendActivity.class).setup().get();
		waitFor(() -> texts(none).contains("Nobody has registered with your referral code yet."));
		assertFalse(texts(none).contains("Loading failed"));

		stub.revokeTokens(USER);
		RecomendActivity failed = Robolectric.buildActivity(RecomendActivity.class).setup().get();
		waitFor(() -> texts(failed).contains("Loading failed. Pull down to try again."));
		assertFalse(texts(failed).contains("Nobody has registered"));
	}
}
