package com.beltalin.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the network comes back or goes. The sticky broadcast delivered at
 * registration reports nothing, since nothing changed.
 */
public class NetWorkReceiver extends BroadcastReceiver {
	private DoNetWorkOperListener mListener;

	public interface DoNetWorkOperListener {
		void networkOk();

		void networkBroken();
	}

	public void setNetWorkOperListener(DoNetWorkOperListener listener) {
		mListener = listener;
	}

	public void setOnNetworkChangeListener(DoNetWorkOperListener listener) {
		setNetWorkOperListener(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast() || mListener == null) {
			return;
		}
		if (P2PApplication.getInstance().isNetWorkConn()) {
			mListener.networkOk();
		} else {
			mListener.networkBroken();
		}
	}
}
