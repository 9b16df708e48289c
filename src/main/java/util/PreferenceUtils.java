package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltalin.p2p.util.SharePreferenceUtil;

import java.io.Serializable;

/**
 * Reads and writes one value of the app's preferences (the file P2PApplication.getSharedPreferences
 * uses), keeping its type: a Long comes back as a Long, a String as a String.
 */
public class PreferenceUtils {

	public static Object get(Context context, String key) {
		return SharePreferenceUtil.getCachedRuntimeData(prefs(context), key);
	}

	public static void put(Context context, String key, Object value) {
		SharePreferenceUtil.putCachedRuntimeData(prefs(context), key, (Serializable) value);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
