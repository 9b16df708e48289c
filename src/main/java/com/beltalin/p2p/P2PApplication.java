package com.beltalin.p2p;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import api.UserInfo;

/**
 * The application: holds the logged-in user, the request queue and the app's preferences, and
 * carries the local broadcasts between screens.
 */
public class P2PApplication extends Application {
	public static final String TAG = P2PApplication.class.getSimpleName();
	private static P2PApplication instance;
	private User mUser;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private final Map<String, Activity> mActivities = new HashMap<String, Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Nothing else starts the service that registers the screen receivers of the gesture lock.
		startService(new Intent(this, UpdateService.class));
	}

	public static P2PApplication getInstance() {
		return instance;
	}

	public static void sendLocalBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
	}

	public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(instance).registerReceiver(receiver, filter);
	}

	public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(instance).unregisterReceiver(receiver);
	}

	/**
	 * The current user; a blank one, without token, while nobody is logged in.
	 */
	public User getCurrentUser() {
		if (mUser == null) {
			mUser = User.getInstance();
		}
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public boolean hasLogin() {
		return !TextUtils.isEmpty(getCurrentUser().getToken()) && !TextUtils.isEmpty(getCurrentUser().getUserName());
	}

	/**
	 * Loads the login that UserImpl.saveLoginInfo stored.
	 */
	public void initUser() {
		String info = (String) SharePreferenceUtil.getCachedRuntimeData(getSharedPreferences(), Constants.PREF_LOGININFO);
		if (!TextUtils.isEmpty(info)) {
			mUser = new UserImpl().convertJsonStrToObj(info);
			mUser.userFormNet = false;
		}
	}

	public void logout() {
		getCurrentUser().destoryInstance();
		mUser = User.getInstance();
		SharePreferenceUtil.putCachedRuntimeData(getSharedPreferences(), Constants.PREF_LOGININFO, "");
	}

	/**
	 * The server no longer knows the token: the login ends.
	 */
	public void tokenFailure() {
		logout();
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null && tag != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
		}
		return mImageLoader;
	}

	public boolean isNetWorkConn() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getVersionInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public int getScreenwidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	// The other version's names for the members above. Its user objects are views of the one user
	// getCurrentUser() returns.

	public UserInfo getUserInfo() {
		return new UserInfo();
	}

	public UserInfo getCurrentUserInfo() {
		return getUserInfo();
	}

	/**
	 * The user, or null while nobody is logged in. The other version's screens called this
	 * getUser() as well; that name cannot be declared here, since the Android API the build
	 * compiles against has Context.getUser() (a system API returning a UserHandle).
	 */
	public UserInfo getUserInfo(Context context) {
		return hasLogin() ? getUserInfo() : null;
	}

	public boolean isLogin() {
		return hasLogin();
	}

	public boolean isNetworkAvailable() {
		return isNetWorkConn();
	}

	public void cancelRequests(String tag) {
		cancelPendingRequests(tag);
	}

	public int getScreenWidth() {
		return getScreenwidth();
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Screens that another screen may have to close (the steps of registering), by tag.
	 */
	public void addActivity(String tag, Activity activity) {
		mActivities.put(tag, activity);
	}

	public void removeActivity(String tag) {
		mActivities.remove(tag);
	}

	public void finishActivity(String tag) {
		Activity activity = mActivities.remove(tag);
		if (activity != null) {
			activity.finish();
		}
	}
}
