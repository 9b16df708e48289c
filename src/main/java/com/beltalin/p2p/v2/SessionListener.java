package com.beltalin.p2p.v2;

import android.content.Intent;

import com.beltalin.p2p.HomeListener;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.ScreenReceiver;

/**
 * Home key on a screen of BaseFragmentActivity: the app counts as left, so the next onResume
 * announces SCREEN_ON again, and the gesture lock hears HOME_SCREEN_OFF.
 */
class SessionListener implements HomeListener.OnHomePressedListener {

    SessionListener(BaseFragmentActivity activity) {
    }

    @Override
    public void onHomePressed() {
        ScreenReceiver.screenOnNotified = false;
        Intent intent = new Intent();
        intent.setAction("com.mobo.p2p.action.HOME_SCREEN_OFF");
        P2PApplication.sendLocalBroadcast(intent);
    }

    @Override
    public void onHomeLongPressed() {
    }
}
