package log;

import android.util.Log;

import com.beltalin.p2p.util.Constants;

/**
 * Debug log, written only in debug builds (Constants.DEBUG), as the program's requests log.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (Constants.DEBUG) Log.d(tag, msg);
	}
}
