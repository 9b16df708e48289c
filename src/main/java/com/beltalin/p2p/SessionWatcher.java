package com.beltalin.p2p;

import android.content.Context;

/**
 * The other version's name for HomeListener: watches the home key for its base screen.
 */
public class SessionWatcher extends HomeListener {

	public SessionWatcher(Context context) {
		super(context);
	}

	public void setListener(OnHomePressedListener listener) {
		setOnHomePressedListener(listener);
	}

	public void start() {
		startWatch();
	}

	public void stop() {
		stopWatch();
	}
}
