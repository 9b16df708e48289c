/*
 * Background service that uses two ScreenReceiver instances to listen for the app's screen and
 * home-key broadcasts and for the system screen-on broadcast. When one of those receivers starts
 * it, the service may open VerifyGestureActivity. The gesture screen appears only when gesture
 * lock is on for the current user and the start intent signals that the screen is not off.
 */
package com.beltalin.p2p;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.beltalin.p2p.userinfo.set.VerifyGestureActivity;
import com.beltalin.p2p.util.SharePreferenceUtil;

import java.io.Serializable;

public class UpdateService  extends Service{
	
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mSysReceiver;
	
	@Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound.
        return null;
    }
	@Override
    public void onCreate(){
        super.onCreate();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mobo.p2p.action.SCREEN_ON");
        filter.addAction("com.mobo.p2p.action.SCREEN_OFF");
        filter.addAction("com.mobo.p2p.action.HOME_SCREEN_OFF");
        // Two receivers are needed: the custom actions are registered through P2PApplication's
        // local registration, and the system screen-on broadcast through the service's own
        // registerReceiver. onDestroy removes each from the registry it was added to.
        mReceiver = new ScreenReceiver();
        P2PApplication.registerLocalReceiver(mReceiver, filter);
        IntentFilter sysFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        mSysReceiver = new ScreenReceiver();
        registerReceiver(mSysReceiver, sysFilter);
	}
	@Override
	public void onStart(Intent intent, int startId){
		if(intent != null){
			// ScreenReceiver puts its screenOff flag under this key and starts the service only
			// when that flag is false; an intent without the extra reads true and opens nothing.
			final boolean screenOn = intent.getBooleanExtra(
	                "screen_state", true);
			String mUserName = P2PApplication.getInstance().getCurrentUser().getUserName();
			// Both preferences are keyed by the current user name: a Boolean enable flag, and a
			// stored user name that must equal the current one, so a lock set up under another
			// name stays inactive. A stored value of another type makes the casts below throw.
			Serializable gestureFlag = SharePreferenceUtil.getCachedRuntimeData(
					P2PApplication.getInstance().getSharedPreferences(),
					"pref_gesture_"+mUserName);
			Serializable usernameTemp = SharePreferenceUtil.getCachedRuntimeData(
					P2PApplication.getInstance().getSharedPreferences(),
					"pref_gesture_username"+mUserName);
	        boolean isOpenGesture = gestureFlag == null? false : (Boolean)gestureFlag;
	        boolean isCurrentUser = false;
	        if(usernameTemp != null){
	        	String username = (String)usernameTemp;
	        	String currentName = P2PApplication.getInstance().getCurrentUser().getUserName();
	        	if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(currentName)
	        		&& username.equals(currentName)){
	        		isCurrentUser = true;
	        	}
	        }
	        if(isOpenGesture && !screenOn && isCurrentUser){
	            Intent i = new Intent(this, VerifyGestureActivity.class);
	            // Starting an activity from a Service context requires a new task.
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(i);
	        }
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		P2PApplication.unregisterLocalReceiver(mReceiver);
		unregisterReceiver(mSysReceiver);
	}
	
}
