/*
 * Local stand-in for com.bugtags.library.Bugtags, the entry point of the Bugtags bug-reporting
 * SDK, which no package registry serves. The service is not rebuilt: this class only accepts the
 * three calls the app makes, and they do nothing.
 */
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {

	private Bugtags() {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
	}
}
