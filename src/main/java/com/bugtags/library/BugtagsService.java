/*
 * Unbound service driven entirely by start intents. Each intent's "start_type" int selects an
 * action on mFab, which is created in onCreate, or on shake detection. mEvent, set through
 * setEvent from a START_TYPE_SET_INVOCATION intent, picks the mode: 2 works on mFab directly, 1
 * also registers an o_2 shake detector with the sensor manager, and any other value makes resume,
 * pause, reset, lock and unlock do nothing. The detector is built with this service as its o$a
 * callback, and hearShake passes each shake on to mFab.
 */
package com.bugtags.library;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.bugtags.library.biz.h_2;
import com.bugtags.library.fab.a_2;
import com.bugtags.library.utils.i_2;
import com.bugtags.library.utils.k_2;
import com.bugtags.library.utils.o$a;
import com.bugtags.library.utils.o_2;

public class BugtagsService extends Service implements o$a {

    private static final boolean DEBUG = true;

    public static final String START_TYPE_KEY = "start_type";

    public static final String URL_KEY = "url";

    public static final String INVOCATION_EVENT_TYPE_KEY = "invocation_event_type";
    public static final String INVOCATION_EVENT_START_TYPE_KEY = "invocation_event_start_type";

    private a_2 mFab;
    private SensorManager mSensorManager;
    private o_2 mShakeDetector;

    /**
     * Command codes read from START_TYPE_KEY; the URL code is 100 and the invocation code is 9,
     * and these sit apart from the 1 to 7 range.
     */
    public final static int START_TYPE_RESUME = 1;
    public final static int START_TYPE_PAUSE = 2;
    public final static int START_TYPE_RESET = 3;
    public final static int START_TYPE_LOCK = 4;
    public final static int START_TYPE_UNLOCK = 5;
    public final static int START_TYPE_SHOW_PROGRESS = 6;
    public final static int START_TYPE_HIDE_PROGRESS = 7;
    public final static int START_TYPE_URL = 100;
    public final static int START_TYPE_SET_INVOCATION = 9;

    /**
     * Stays 0 until setEvent runs, so before that the lifecycle commands have no effect.
     */
    private int mEvent;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound; it is used only through startService
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra yields 0, which matches no case, so such an intent is only logged.
            int type = intent.getIntExtra(START_TYPE_KEY, 0);
            i_2.a(this, "onStartCommand type is: " + type);
            switch (type) {
                case START_TYPE_HIDE_PROGRESS:
                    mFab.b(false);
                    break;
                case START_TYPE_SHOW_PROGRESS:
                    mFab.b(true);
                    break;
                case START_TYPE_LOCK:
                    onLock();
                    break;
                case START_TYPE_UNLOCK:
                    onUnlock();
                    break;
                case START_TYPE_RESUME:
                    onResume();
                    break;
                case START_TYPE_PAUSE:
                    onPause();
                    break;
                case START_TYPE_RESET:
                    onReset();
                    break;
                case START_TYPE_URL:
                    // A URL command without a URL string is ignored.
                    if (intent.getStringExtra(URL_KEY) != null) {
                        mFab.a(intent.getStringExtra(URL_KEY));
                    }
                    break;
                case START_TYPE_SET_INVOCATION:
                    // Without the type extra the mode is unchanged. A missing start-type boolean
                    // defaults to false, so setEvent then runs onResume for the new mode straight
                    // away.
                    if (intent
                            .hasExtra(INVOCATION_EVENT_TYPE_KEY)) {
                        int invocationEventType = intent.getIntExtra(
                                INVOCATION_EVENT_TYPE_KEY, -1);
                        setEvent(invocationEventType, intent.getBooleanExtra(INVOCATION_EVENT_START_TYPE_KEY, false));
                    }
                    break;
            }
        }
        // START_NOT_STICKY means the system will not restart a killed service until another start
        // intent arrives.
        return START_NOT_STICKY;
    }

    private void onPause() {
        // Mode 2 only calls mFab.e(); mode 1 first calls a() on the shake detector and then
        // mFab.e().
        if (mEvent == 2) {
            if (mFab != null) {
                mFab.e();
            }
        } else if (mEvent == 1) {
            if (mShakeDetector != null) {
                mShakeDetector.a();
            }
            if (mFab != null) {
                mFab.e();
            }
        }
    }

    private void onResume() {
    	if (mEvent == 2) {
            if (mFab != null) {
            	if (mFab.i()) {
            		mFab.h();
            	}
                mFab.d();
            }
        } else if (mEvent == 1) {
            // The sensor manager and detector are created on the first resume in mode 1 and reused
            // after that; a(mSensorManager) is called on every resume.
            if (mShakeDetector == null) {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                mShakeDetector = new o_2(this);
            }
            mShakeDetector.a(mSensorManager);
        }
    }
    
    private void onReset() {
    	if (mEvent == 2) {
			mFab.f();
		} else if (mEvent == 1) {
			// In mode 1, reset, lock and unlock act on the fab only when mFab.a() returns true;
			// mode 2 acts on it unconditionally.
			if (mFab.a()) {
				mFab.f();
			}
		}
    }

    private void onLock() {
        if (mEvent == 2) {
            mFab.b();
        } else if (mEvent == 1) {
            if (mFab.a()) {
                mFab.b();
            }
        }
    }

    private void onUnlock() {
    	if (mEvent == 2) {
			mFab.c();
		} else if (mEvent == 1) {
			if (mFab.a()) {
				mFab.c();
			}
		}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so mFab exists for every command handler.
        mFab = new a_2(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a configuration change, k_2.a and mFab.g run first, and the locale string is
        // forwarded to h_2.b only when a locale is present.
        k_2.a(this);
        mFab.g();
        i_2.a(this, "config: " + newConfig);
        if (newConfig.locale != null) {
            h_2.b(newConfig.locale.toString());
        }
    }

    public void setEvent(int event, boolean isForce) {
        // Switching mode first makes the same calls onPause makes for mode 1 on whatever exists.
        // Then, unless isForce is set, it runs onResume for the new mode. For example, setEvent(1,
        // false) with no detector yet creates one and calls a(mSensorManager).
        mEvent = event;
        if (mFab != null) {
            mFab.e();
        }
        if (mShakeDetector != null) {
        	mShakeDetector.a();
        }
        if (isForce) {
			return;
		}
        onResume();
    }

	@Override
	public void hearShake() {
		// The shake detector calls this because the service is its o$a listener; each shake
		// becomes mFab.a(true).
		mFab.a(true);
	}
}
