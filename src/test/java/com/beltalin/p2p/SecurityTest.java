/*
 * Checks the gesture lock and the trade password through their screens, reading the lock's
 * SharedPreferences through pref and the password on the stub. logIn registers USER once and logs
 * in, and lockWith writes the three lock preferences so a test can start with the lock on without
 * drawing it. draw and tap feed synthetic MotionEvents, draw mapping digits 1 to 9 onto the 3x3
 * pad. The unlock tests build UpdateService from the start the application queued and run later
 * starts by hand through startServices, since Robolectric only records them; startedLock expects
 * such a start to open VerifyGestureActivity.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.userinfo.SecurSetActivity;
import com.beltalin.p2p.userinfo.set.EditGestureActivity;
import com.beltalin.p2p.userinfo.set.GesturePwdActivity;
import com.beltalin.p2p.userinfo.set.SetTradePwdActivity;
import com.beltalin.p2p.userinfo.set.VerifyGestureActivity;
import com.beltalin.p2p.util.MD5;
import com.beltalin.p2p.util.SharePreferenceUtil;
import com.beltalin.p2p.widget.LockIndicator;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Security settings: the gesture lock (on, change, off, unlock on return) and the trade password. */
public class SecurityTest extends AppTestCase {
	/**
	 * The lock preference keys are built from this name.
	 */
	private static final String USER = "lender01";

	@Test
	public void turnOnTheGestureLock() throws Exception {
		logIn();
		SecurSetActivity set = securSet();
		set.findViewById(R.id.edit_gesture).performClick();
		GesturePwdActivity gesture = next(GesturePwdActivity.class);
		View row = gesture.findViewById(R.id.edit_gesture);
		// While the lock is off, the row for setting the pattern is hidden.
		assertEquals(View.GONE, row.getVisibility());
		// The switch reacts to touch events, so it is tapped rather than clicked; turning it on
		// stores true under the user's key.
		tap(gesture.findViewById(R.id.slipButton));
		assertEquals(Boolean.TRUE, pref("pref_gesture_" + USER));
		assertTrue(texts(gesture).contains("Set gesture pattern"));
		row.performClick();
		EditGestureActivity edit = next(EditGestureActivity.class);
		// Two points are too few, so the pad rejects them and the indicator stays empty.
		draw(edit, "12");
		assertTrue(texts(edit).contains("最少连接4个点"));
		assertEquals("", indicator(edit));
		// The first valid pattern is shown on the indicator and must be drawn a second time.
		draw(edit, "1236");
		assertEquals("1236", indicator(edit));
		assertTrue(texts(edit).contains("Draw the pattern again"));
		// A matching second draw closes the screen and saves the pattern and the user name.
		draw(edit, "1236");
		assertTrue(edit.isFinishing());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1236", pref("pref_gesture_pwd_" + USER));
		assertEquals(USER, pref("pref_gesture_username" + USER));
		// Once a pattern exists, the same entry leads to changing it instead of setting it.
		set.findViewById(R.id.edit_gesture).performClick();
		assertTrue(texts(next(GesturePwdActivity.class)).contains("Change gesture pattern"));
	}

	@Test
	public void changeAndTurnOffTheGestureLock() throws Exception {
		logIn();
		lockWith("1236");
		GesturePwdActivity gesture = Robolectric.buildActivity(GesturePwdActivity.class).setup().get();
		gesture.findViewById(R.id.edit_gesture).performClick();
		// Changing starts by verifying the current pattern.
		VerifyGestureActivity verify = next(VerifyGestureActivity.class);
		assertTrue(texts(verify).contains("Draw your current pattern"));
		// A wrong pattern leaves the verify screen open with its warning text.
		draw(verify, "14789");
		assertTrue(texts(verify).contains("4次机会"));
		draw(verify, "1236");
		assertTrue(verify.isFinishing());
		EditGestureActivity edit = next(EditGestureActivity.class);
		// Drawing the new pattern twice replaces the stored one.
		draw(edit, "7895");
		draw(edit, "7895");
		assertEquals("7895", pref("pref_gesture_pwd_" + USER));
		// The earlier gesture screen is still alive, so its switch turns the lock off and hides
		// the change row.
		tap(gesture.findViewById(R.id.slipButton));
		assertEquals(Boolean.FALSE, pref("pref_gesture_" + USER));
		assertEquals(View.GONE, gesture.findViewById(R.id.edit_gesture).getVisibility());
	}

	@Test
	public void unlockOnReturn() throws Exception {
		// The service the application started when it was created registers the screen receivers.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started).create();
		logIn();
		lockWith("1236");
		// Opening the home while logged in with the lock on queues a service start that opens the
		// lock.
		Robolectric.buildActivity(P2PTabHome.class).setup();
		idleFor(100);
		VerifyGestureActivity verify = startedLock(service);
		draw(verify, "1236");
		assertTrue(verify.isFinishing());
		assertEquals("密码正确", ShadowToast.getTextOfLatestToast());

		// Screen on queues another service start, which shows the lock again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idleFor(100);
		verify = startedLock(service);
		// Five wrong patterns in a row end the session: logout, the login screen, and the lock
		// preferences reset.
		for (int i = 0; i < 5; i++) {
			draw(verify, "1478");
		}
		assertEquals("Too many wrong patterns, please log in again", ShadowToast.getTextOfLatestToast());
		idleFor(100);
		next(LoginActivity.class);
		assertFalse(P2PApplication.getInstance().hasLogin());
		assertEquals(Boolean.FALSE, pref("pref_gesture_" + USER));
		assertEquals("", pref("pref_gesture_pwd_" + USER));
	}

	@Test
	public void lockScreenRules() throws Exception {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started).create();
		logIn();
		// Lock off: the screen coming on starts the service, which shows no lock.
		ActivityController<P2PTabHome> home = Robolectric.buildActivity(P2PTabHome.class).setup();
		idleFor(100);
		// The service did run at least once, yet started no activity since the lock is off.
		assertTrue(startServices(service) > 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Lock on: back from Home within 2 minutes, the app asks for nothing.
		lockWith("1236");
		ActivityController<SecurSetActivity> away = Robolectric.buildActivity(SecurSetActivity.class).setup();
		// The Home key broadcast with reason "homekey" marks the app as away.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idleFor(100);
		assertTrue(ScreenReceiver.screenOff && !ScreenReceiver.isCurrentApp);
		// The network coming back while the app is away resumes none of its screens.
		away.pause().stop();
		home.pause().stop();
		setNetwork(false);
		setNetwork(true);
		idleFor(500);
		assertFalse(ScreenReceiver.isCurrentApp);
		// No clock move stands for coming back within 2 minutes, so no service start is queued and
		// the app is current again.
		home.restart().resume();
		idleFor(100);
		assertEquals(0, startServices(service));
		assertTrue(ScreenReceiver.isCurrentApp);
		// "Use another account" logs out and opens the login screen.
		VerifyGestureActivity verify = Robolectric.buildActivity(VerifyGestureActivity.class).setup().get();
		// Switching account logs out straight away, with the lock still set.
		verify.findViewById(R.id.text_other_account).performClick();
		next(LoginActivity.class);
		assertFalse(P2PApplication.getInstance().hasLogin());
		// "Forgot the pattern" clears the lock, logs out and sends the relogin broadcast.
		logIn();
		verify = Robolectric.buildActivity(VerifyGestureActivity.class).setup().get();
		// Forgetting the pattern clears it before the login screen opens.
		verify.findViewById(R.id.text_forget_gesture).performClick();
		idleFor(100);
		next(LoginActivity.class);
		assertFalse(P2PApplication.getInstance().hasLogin());
		assertEquals("", pref("pref_gesture_pwd_" + USER));
	}

	@Test
	public void setTheTradePassword() throws Exception {
		logIn();
		securSet().findViewById(R.id.set_trade_pwd).performClick();
		SetTradePwdActivity trade = next(SetTradePwdActivity.class);
		// The terms link opens in a WebActivity before the passwords are typed.
		trade.findViewById(R.id.agreement_view).performClick();
		WebActivity web = next(WebActivity.class);
		assertEquals("Trade password terms", ((TextView) web.findViewById(R.id.bar_title)).getText().toString());
		((EditText) trade.findViewById(R.id.pwd)).setText("246810");
		((EditText) trade.findViewById(R.id.re_pwd)).setText("246811");
		trade.findViewById(R.id.submit_btn).performClick();
		idleFor(500);
		// Mismatched entries keep the screen open and send nothing to the stub.
		assertFalse(trade.isFinishing());
		assertNull(stub.state().user(USER).tradePwdMd5);
		((EditText) trade.findViewById(R.id.re_pwd)).setText("246810");
		trade.findViewById(R.id.submit_btn).performClick();
		waitFor(trade::isFinishing);
		assertEquals("The trade password has been set", ShadowToast.getTextOfLatestToast());
		// The stub stores the MD5 of the password as the app's own MD5 helper computes it.
		assertEquals(new MD5().GetMD5Code("246810"), stub.state().user(USER).tradePwdMd5);
	}

	/** Registers USER on the stub, then logs in with UserImpl as the login screen does. */
	private static void logIn() throws Exception {
		// A test may log in twice, so USER is registered only when the stub does not know it yet.
		if (stub.state().user(USER) == null) {
			registerOnStub(USER, "13800000077", "");
		}
		logInAs(USER);
	}

	/** The security settings, opened from the User tab. */
	private static SecurSetActivity securSet() {
		P2PTabHome home = Robolectric.buildActivity(P2PTabHome.class).setup().get();
		home.findViewById(R.id.tab3).performClick();
		idleFor(100);
		home.findViewById(R.id.set).performClick();
		return next(SecurSetActivity.class);
	}

	/** The lock as EditGestureActivity and the switch leave it: on, with this pattern, for USER. */
	private static void lockWith(String pattern) {
		// The same three keys that setting a pattern writes: the on switch, the pattern and the
		// owning user.
		SharedPreferences prefs = P2PApplication.getInstance().getSharedPreferences();
		SharePreferenceUtil.putCachedRuntimeData(prefs, "pref_gesture_" + USER, true);
		SharePreferenceUtil.putCachedRuntimeData(prefs, "pref_gesture_pwd_" + USER, pattern);
		SharePreferenceUtil.putCachedRuntimeData(prefs, "pref_gesture_username" + USER, USER);
	}

	private static Serializable pref(String key) {
		return SharePreferenceUtil.getCachedRuntimeData(P2PApplication.getInstance().getSharedPreferences(), key);
	}

	/** Runs, as Android would, each start of UpdateService asked for since the last call. */
	private static int startServices(ServiceController<UpdateService> service) {
		// Start ids count up from 1 as Android's do; the loop drains the queue and returns how
		// many starts ran, 0 when none was queued.
		int n = 0;
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.get().onStartCommand(i, 0, ++n);
		}
		return n;
	}

	private static VerifyGestureActivity startedLock(ServiceController<UpdateService> service) {
		assertTrue(startServices(service) > 0);
		VerifyGestureActivity verify = next(VerifyGestureActivity.class);
		assertTrue(texts(verify).contains("Draw your unlock pattern"));
		return verify;
	}

	private static void tap(View v) {
		idleFor(100);
		// A down then an up at the centre is the whole tap.
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** Draws the pattern on the 3x3 pad with one finger, from point centre to point centre. */
	private static void draw(Activity a, String pattern) {
		idleFor(100);
		ViewGroup pad = (ViewGroup) ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
		// Digit d maps to index n = d - 1, column n % 3 and row n / 3; for "6", n = 5 gives the
		// point (2.5 cell, 1.5 cell).
		float cell = pad.getWidth() / 3f;
		for (int i = 0; i < pattern.length(); i++) {
			int n = pattern.charAt(i) - '1';
			// The first point presses down and later ones move; the last point is also lifted, so
			// a one-digit pattern is a down and an up at one spot.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(pad, action, (n % 3 + 0.5f) * cell, (n / 3 + 0.5f) * cell);
			if (i == pattern.length() - 1) {
				touch(pad, MotionEvent.ACTION_UP, (n % 3 + 0.5f) * cell, (n / 3 + 0.5f) * cell);
			}
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, with meta state 0; recycle returns the
		// event to the pool after dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String indicator(Activity a) throws Exception {
		// Reads the indicator's private field by reflection, so renaming that field breaks this
		// helper.
		Field path = LockIndicator.class.getDeclaredField("path");
		path.setAccessible(true);
		return (String) path.get(a.findViewById(R.id.lock_indicator));
	}
}
