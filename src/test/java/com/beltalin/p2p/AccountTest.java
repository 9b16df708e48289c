/*
 * Drives the account screens under Robolectric against the stub server by clicking real views,
 * then checks the toasts, the users the stub has stored and the login the app keeps in its
 * preferences. Each test makes its own account through the stub's endpoints (account) and reaches
 * the login screen through the User tab of a fresh tab screen. Replies come back asynchronously,
 * so each step that waits on one goes through waitFor. logIn waits for any new toast. userTab
 * gives alice_01 a balance on the stub and waits until the tab shows it. SmsInbox holds the
 * phone's messages so the register screen can read a code from one.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.invest.InvestDetailActivity;
import com.beltalin.p2p.userinfo.SecurSetActivity;
import com.beltalin.p2p.userinfo.set.ForgetPwdActivity;
import com.beltalin.p2p.userinfo.set.GesturePwdActivity;
import com.beltalin.p2p.userinfo.set.ReSetPwdActivity;
import com.beltalin.p2p.userinfo.set.SetTradePwdActivity;
import com.beltalin.p2p.util.MD5;
import com.beltalin.p2p.util.SharePreferenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs: log in, stay logged in, register, forgotten password, security settings,
 * change password, log out and session expiry.
 */
public class AccountTest extends AppTestCase {
	/**
	 * SmsInbox.query returns only the bodies whose address equals the first selection argument, so
	 * the code sent under this address reaches the code field only if the app asks for this
	 * sender.
	 */
	private static final String SMS_SENDER = "10690000000001";

	@Test
	public void logInFromTheUserTab() throws Exception {
		account("alice_01", "13800000001", "secret1");
		LoginActivity login = loginScreen();
		logIn(login, "alice_01", "secret1");
		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// The stored login is JSON; its token has to be one the stub issued to alice_01, which
		// shows the app kept the session it was given.
		String stored = (String) SharePreferenceUtil.getCachedRuntimeData(app().getSharedPreferences(), "pref_login_info");
		String token = new JSONObject(stored).getString("token");
		assertEquals("alice_01", stub.state().userByToken(token).userName);
		// Giving the balance 25.00 makes userTab wait until the tab shows "25.00 yuan", so the
		// name is checked on a tab that has refreshed.
		assertTrue(texts(userTab("25.00")).contains("alice_01"));
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPasswordAndReturnsToTheLoan() throws Exception {
		account("alice_01", "13800000001", "secret1");
		LoginActivity login = loginScreen();
		// Clicking with both fields empty is refused before any request: the total is 2 toasts at
		// this point, and the last one asks for the password.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		logIn(login, "alice_01", "wrong12");
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(app().hasLogin());
		assertFalse(login.isFinishing());

		Intent fromLoan = new Intent(app(), LoginActivity.class).putExtra("from_activity", InvestDetailActivity.class.getName());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, fromLoan).setup().get();
		logIn(again, "alice_01", "secret1");
		assertTrue(again.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void nextStartLogsInWithTheStoredToken() throws Exception {
		account("alice_01", "13800000001", "secret1");
		logIn(loginScreen(), "alice_01", "secret1");
		// An empty User leaves the app only what is in its preferences, so SplashActivity has to
		// log in again with the stored token.
		app().setUser(new User()); // the next start: the app holds only what it stored
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> app().getCurrentUser().userFormNet);
		assertEquals("alice_01", app().getCurrentUser().getUserName());
		assertTrue(texts(userTab("12.50")).contains("alice_01"));
	}

	@Test
	public void registerFromTheLoginScreenWithTheCodeFromTheSms() throws Exception {
		SmsInbox inbox = Robolectric.setupContentProvider(SmsInbox.class, "sms");
		loginScreen().findViewById(R.id.new_user).performClick();
		RegisterActivity reg = next(RegisterActivity.class);
		TextView codeBtn = reg.findViewById(R.id.get_ck_code_btn);
		EditText code = reg.findViewById(R.id.ck_code);
		fill(reg, "bob_0001", "13900000002", "passw0rd");
		waitFor(codeBtn::isClickable);
		codeBtn.performClick();
		waitFor(() -> "The SMS code has been sent".equals(ShadowToast.getTextOfLatestToast()));
		// While the countdown runs, the button shows the seconds left; moving the clock on by
		// 60000 ms runs it out, and the button offers "Resend code".
		assertTrue(codeBtn.getText().toString().startsWith("Resend in "));
		idleFor(60000);
		assertEquals("Resend code", codeBtn.getText().toString());
		String first = stub.lastSmsCode("13900000002");
		codeBtn.performClick();
		// A resend to the same number makes the stub issue a new code, so the test waits until the
		// last code differs from the first.
		waitFor(() -> !first.equals(stub.lastSmsCode("13900000002")));
		// Another number: the next code goes to it.
		((EditText) reg.findViewById(R.id.phone)).setText("13900000003");
		// A new number still has to wait for the countdown, so the clock moves on another 60 s
		// before the click.
		idleFor(60000);
		codeBtn.performClick();
		waitFor(() -> stub.lastSmsCode("13900000003") != null);
		inbox.receive(SMS_SENDER, "Your code is " + stub.lastSmsCode("13900000003") + ", valid for 5 minutes.");
		waitFor(() -> code.getText().toString().equals(stub.lastSmsCode("13900000003")));
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(reg::isFinishing);
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());
		assertTrue(app().hasLogin());
		// The new account takes the number that got the code last, and the stub stores the MD5 of
		// the password, not the password.
		assertEquals("13900000003", stub.state().user("bob_0001").phone);
		assertEquals(md5("passw0rd"), stub.state().user("bob_0001").passwordMd5);
		next(P2PTabHome.class);
	}

	@Test
	public void registerRefusesATakenNameOrPhoneAndAWrongOrStaleCode() throws Exception {
		account("alice_01", "13800000001", "secret1");
		loginScreen().findViewById(R.id.new_user).performClick();
		RegisterActivity reg = next(RegisterActivity.class);
		TextView codeBtn = reg.findViewById(R.id.get_ck_code_btn);
		fill(reg, "alice_01", "13800000001", "passw0rd");
		// A taken number is reported as soon as it is typed, before any code is asked for.
		waitFor(() -> "The mobile number 13800000001 is already registered".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(codeBtn.isClickable());
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("The user name alice_01 is already taken", ShadowToast.getTextOfLatestToast());

		fill(reg, "bob_0001", "13900000002", "passw0rd");
		waitFor(codeBtn::isClickable);
		codeBtn.performClick();
		waitFor(() -> "The SMS code has been sent".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) reg.findViewById(R.id.ck_code)).setText(wrong(stub.lastSmsCode("13900000002")));
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		// Moves the stub's clock on by 301000 ms, one second past the five minutes the message
		// gives, so the right code is now refused as expired.
		stub.advanceClock(301000);
		((EditText) reg.findViewById(R.id.ck_code)).setText(stub.lastSmsCode("13900000002"));
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "The verification code has expired, please get a new one".equals(ShadowToast.getTextOfLatestToast()));
		// Both refusals leave the screen open, create no user and log nobody in.
		assertFalse(reg.isFinishing());
		assertNull(stub.state().user("bob_0001"));
		assertFalse(app().hasLogin());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		account("alice_01", "13800000001", "secret1");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_pwd).performClick();
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		TextView codeBtn = forget.findViewById(R.id.get_ck_code_btn);
		((EditText) forget.findViewById(R.id.phone)).setText("13800000001");
		assertTrue(codeBtn.isClickable());
		codeBtn.performClick();
		waitFor(() -> "The SMS code has been sent".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) forget.findViewById(R.id.ck_code)).setText(stub.lastSmsCode("13800000001"));
		// The first submit is made with only the code filled in; the second comes after the new
		// password has been typed twice.
		forget.findViewById(R.id.submit_btn).performClick();
		((EditText) forget.findViewById(R.id.new_pwd)).setText("newpass2");
		((EditText) forget.findViewById(R.id.re_new_pwd)).setText("newpass2");
		forget.findViewById(R.id.submit_btn).performClick();
		waitFor(forget::isFinishing);
		assertEquals(md5("newpass2"), stub.state().user("alice_01").passwordMd5);
		// The same login screen now refuses the old password and takes the new one.
		logIn(login, "alice_01", "secret1");
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		logIn(login, "alice_01", "newpass2");
		assertTrue(app().hasLogin());
	}

	@Test
	public void securitySettingsLeadToPasswordsGestureAndTradePassword() throws Exception {
		SecurSetActivity set = securitySettings();
		assertTrue(texts(set).contains("Security"));
		set.findViewById(R.id.set_login_pwd).performClick();
		// Each assertStarted takes the next started intent, so the three checks follow the three
		// clicks in order.
		assertStarted(ReSetPwdActivity.class);
		set.findViewById(R.id.edit_gesture).performClick();
		assertStarted(GesturePwdActivity.class);
		set.findViewById(R.id.set_trade_pwd).performClick();
		assertStarted(SetTradePwdActivity.class);
	}

	@Test
	public void changePasswordKeepsTheLogin() throws Exception {
		securitySettings().findViewById(R.id.set_login_pwd).performClick();
		ReSetPwdActivity reset = next(ReSetPwdActivity.class);
		changePassword(reset, "secret1", "better22", "better22");
		waitFor(reset::isFinishing);
		assertEquals("The password has been changed", ShadowToast.getTextOfLatestToast());
		assertEquals(md5("better22"), stub.state().user("alice_01").passwordMd5);
		// The token the app holds still finds a user on the stub, so changing the password does
		// not end the session.
		assertNotNull(stub.state().userByToken(app().getCurrentUser().getToken()));
		assertTrue(app().hasLogin());
	}

	@Test
	public void changePasswordRefusesAWrongOldPassword() throws Exception {
		securitySettings().findViewById(R.id.set_login_pwd).performClick();
		ReSetPwdActivity reset = next(ReSetPwdActivity.class);
		changePassword(reset, "better22", "better33", "better34");
		// The mismatch is asserted straight after the click, without waiting, because it is caught
		// before any request.
		assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
		changePassword(reset, "better22", "better33", "better33");
		waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
		// The refused change leaves the stored hash at that of "secret1".
		assertEquals(md5("secret1"), stub.state().user("alice_01").passwordMd5);
	}

	@Test
	public void logOutReturnsToTheTabsLoggedOut() throws Exception {
		securitySettings().findViewById(R.id.logout_btn).performClick();
		assertFalse(app().hasLogin());
		// Logging out leaves an empty string as the stored login, so the next start has no token
		// to use.
		assertEquals("", SharePreferenceUtil.getCachedRuntimeData(app().getSharedPreferences(), "pref_login_info"));
		P2PTabHome home = next(P2PTabHome.class);
		home.findViewById(R.id.tab3).performClick();
		waitFor(home::isFinishing);
		next(LoginActivity.class);
	}

	@Test
	public void sessionExpiryOpensTheLoginScreen() throws Exception {
		account("alice_01", "13800000001", "secret1");
		logIn(loginScreen(), "alice_01", "secret1");
		P2PTabHome home = next(P2PTabHome.class);
		// Once the stub refuses alice_01's tokens, opening the User tab gets the expiry reply: the
		// app logs out, clears its stored login and opens the login screen.
		stub.revokeTokens("alice_01");
		home.findViewById(R.id.tab3).performClick();
		waitFor(home::isFinishing);
		assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
		assertFalse(app().hasLogin());
		assertEquals("", SharePreferenceUtil.getCachedRuntimeData(app().getSharedPreferences(), "pref_login_info"));
		LoginActivity login = next(LoginActivity.class);
		logIn(login, "alice_01", "secret1");
		assertTrue(app().hasLogin());
		next(P2PTabHome.class);
	}

	// ---------------------------------------------------------------------------------------

	private static P2PApplication app() {
		return P2PApplication.getInstance();
	}

	/** The login screen, as the User tab opens it while nobody is logged in. */
	private static LoginActivity loginScreen() {
		// A fresh tab screen while nobody is logged in: clicking the User tab finishes it and
		// starts LoginActivity.
		P2PTabHome home = Robolectric.buildActivity(P2PTabHome.class).setup().get();
		home.findViewById(R.id.tab3).performClick();
		waitFor(home::isFinishing);
		return next(LoginActivity.class);
	}

	private static void logIn(LoginActivity login, String name, String pwd) {
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		// Counting the toasts before the click lets the wait end on any reply, a success or a
		// refusal, since both show one.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Logged in as alice_01 and on the security settings, opened from the User tab's set. */
	private SecurSetActivity securitySettings() throws Exception {
		account("alice_01", "13800000001", "secret1");
		logIn(loginScreen(), "alice_01", "secret1");
		userTab("88.00").findViewById(R.id.set).performClick();
		return next(SecurSetActivity.class);
	}

	/**
	 * The tab screen the app opened last, switched to the User tab, once that shows the balance
	 * just given to alice_01 on the stub: its refresh is back.
	 */
	private static P2PTabHome userTab(String balance) {
		// The balance is written while holding the monitor of the stub's state object, so stub
		// code that synchronizes on that object sees the whole change.
		synchronized (stub.state()) {
			stub.state().user("alice_01").cashBalance = new BigDecimal(balance);
		}
		P2PTabHome home = next(P2PTabHome.class);
		home.findViewById(R.id.tab3).performClick();
		// The tab is ready once its texts contain the balance followed by " yuan", e.g. "88.00
		// yuan".
		waitFor(() -> texts(home).contains(balance + " yuan"));
		return home;
	}

	private static void changePassword(Activity reset, String old, String now, String again) {
		((EditText) reset.findViewById(R.id.old_pwd)).setText(old);
		((EditText) reset.findViewById(R.id.new_pwd)).setText(now);
		((EditText) reset.findViewById(R.id.re_new_pwd)).setText(again);
		reset.findViewById(R.id.submit_btn).performClick();
	}

	/** Types the register form; leaving the name field runs the name check. */
	private static void fill(RegisterActivity reg, String name, String phone, String pwd) {
		EditText nameView = reg.findViewById(R.id.name);
		nameView.setText(name);
		// Focusing the name field and then the password field makes the name field lose focus,
		// which starts the name check; the wait ends when the app's current user holds the name.
		nameView.requestFocus();
		reg.findViewById(R.id.pwd).requestFocus();
		waitFor(() -> name.equals(app().getCurrentUser().getUserName()));
		((EditText) reg.findViewById(R.id.pwd)).setText(pwd);
		((EditText) reg.findViewById(R.id.phone)).setText(phone);
	}

	private static void assertStarted(Class<?> cls) {
		// Takes the next started intent off the queue and compares its class name with the class
		// given.
		assertEquals(cls.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	private static String wrong(String code) {
		// Only the first digit changes, so the result differs from the right code in one place:
		// "123456" gives "223456", and "987654" gives "187654".
		return code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1);
	}

	private static String md5(String s) {
		return new MD5().GetMD5Code(s);
	}

	/** A user the stub knows, made through its own endpoints: an SMS code, then /user/regist. */
	private static void account(String name, String phone, String pwd) throws Exception {
		// Asks the stub for a type-1 code and registers with the MD5 of the password and the code
		// just sent; callStub fails the test unless each reply has code 0.
		String sendId = callStub("/smsg/send", "phone", phone, "type", "1").getString("sendId");
		callStub("/user/regist", "userName", name, "phone", phone, "password", md5(pwd), "sendId", sendId,
				"validCode", stub.lastSmsCode(phone));
	}

	/** The phone's SMS store as SmsContent reads it: the bodies from one sender, newest first. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Each entry holds an address and a body, newest first.
		 */
		private final List<String[]> messages = new ArrayList<>();

		void receive(String address, String body) {
			messages.add(0, new String[] { address, body });
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			for (String[] m : messages) {
				if (m[0].equals(args[0])) {
					cursor.addRow(new Object[] { m[1] });
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded. The other overrides do nothing, so
			// messages come in only through receive.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
