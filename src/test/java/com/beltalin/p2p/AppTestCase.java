package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.beltalin.p2p.entity.LoginUser;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.MD5;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.StubServer;

/**
 * Runs the app under Robolectric against the stub server, which one JVM starts once on a free
 * port; each test starts from the stub's seed data and a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final StubServer stub = StubServer.start(0);
	static {
		System.setProperty("p2p.server.url", stub.baseUrl());
	}

	@Before
	public void resetState() throws Exception {
		stub.reset();
		User.getInstance().destoryInstance();
		// The local broadcasts keep the first test's application: each test gets its own.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		ScreenReceiver.screenOff = true;
		ScreenReceiver.isCurrentApp = false;
	}

	/** The other version's names of the screen flags, in step with the two above. */
	@Before
	public void resetOtherVersionScreenFlags() {
		ScreenReceiver.screenOn = true;
		ScreenReceiver.screenOnNotified = false;
		ScreenReceiver.notifiedSeen = false;
	}

	/**
	 * Registers a user at the stub (password "secret1") through the app's own requests, which
	 * leaves the app logged in as that user.
	 */
	protected static void registerAndLogIn(String userName, String phone) {
		final UserImpl users = new UserImpl();
		final int[] replies = {0};
		CallBackListener listener = new CallBackListener() {
			@Override
			public void onResponseOK() {
				replies[0]++;
			}

			@Override
			public void onResponseErro(int code) {
				fail("server code " + code);
			}
		};
		users.reqValidCode(phone, 1, listener, "");
		waitFor(() -> replies[0] == 1);
		LoginUser user = users.getLoginUser();
		user.setUserName(userName);
		user.setPhone(phone);
		user.setPassword("secret1");
		user.setValidCode(stub.lastSmsCode(phone));
		users.register(user, listener, "");
		waitFor(() -> replies[0] == 2);
	}

	/** The device's network goes (false) or comes back (true), and the screens hear of it. */
	protected static void setNetwork(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
	}

	/** Requests still under way belong to this test: they must not answer into the next one. */
	@After
	public void cancelRequests() {
		RequestQueue queue = P2PApplication.getInstance().getRequestQueue();
		queue.cancelAll(request -> true);
		queue.stop();
	}

	/** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on by the given time, running what falls due. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts, as Android would, the activity that the app asked for last, and checks its class. */
	protected static <T extends Activity> T next(Class<T> cls) {
		return nextController(cls).get();
	}

	/** As next, with the controller that takes the activity on through its lifecycle. */
	protected static <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The observers of incoming SMS that screens still hold. */
	protected static int smsObservers() {
		return shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getContentObservers(android.net.Uri.parse("content://sms/")).size();
	}

	/** The texts of the visible text views under a view, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** POSTs a JSON body (keys and values in turn) to the stub and returns the reply's data. */
	protected static JSONObject callStub(String path, String... keysAndValues) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(stub.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(reply.optString("msg"), 0, reply.getInt("code"));
			return reply.getJSONObject("data");
		}
	}

	/**
	 * Registers a user on the stub (an SMS code, then /user/regist) and keeps its login as the app
	 * does (UserImpl.saveLoginInfo), so that SplashActivity logs it in. Returns its token.
	 */
	protected static String storeLogin(String userName, String phone) throws Exception {
		String sendId = callStub("/smsg/send", "phone", phone, "type", "1").getString("sendId");
		JSONObject data = callStub("/user/regist", "userName", userName, "phone", phone, "password",
				new MD5().GetMD5Code("secret1"), "sendId", sendId, "validCode", stub.lastSmsCode(phone));
		User user = new User();
		user.init(data);
		new UserImpl().saveLoginInfo(user);
		user.destoryInstance();
		return data.getString("token");
	}

	/** Starts the app with the stored login and opens the User tab (tab "3") once it is filled. */
	protected static ActivityController<P2PTabHome> openUserTab() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(splash::isFinishing);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(P2PTabHome.class.getName(), intent.getComponent().getClassName());
		ActivityController<P2PTabHome> home = Robolectric.buildActivity(P2PTabHome.class, intent).setup();
		home.get().findViewById(R.id.tab3).performClick();
		waitFor(() -> home.get().mUserFragment.getView() != null && ((TextView) home.get().mUserFragment
				.getView().findViewById(R.id.bar_title)).getText().length() > 0);
		return home;
	}

	/**
	 * Registers a user on the stub (password "secret1") with an SMS code and a referral code ("" for
	 * none) and returns the user's token.
	 */
	protected static String registerOnStub(String name, String phone, String recommend) throws Exception {
		String sendId = callStub("/smsg/send", "phone", phone, "type", "1").getString("sendId");
		return callStub("/user/regist", "userName", name, "phone", phone, "password", new MD5().GetMD5Code("secret1"),
				"sendId", sendId, "validCode", stub.lastSmsCode(phone), "recommend", recommend).getString("token");
	}

	/** Logs the app in as that user with UserImpl, as the login screen does. */
	protected static void logInAs(String name) {
		new UserImpl().login(name, "secret1", null, "");
		waitFor(() -> P2PApplication.getInstance().hasLogin());
	}

	/** Taps a list's row of that adapter item (0: the first), as a finger would. */
	protected static void tapRow(ListView list, int item) {
		int position = list.getHeaderViewsCount() + item;
		list.setSelection(position);
		idleFor(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
