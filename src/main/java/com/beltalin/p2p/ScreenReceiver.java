package com.beltalin.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//锁屏广播接收器
public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Static flags and mTime are shared by every instance: the local receiver notes the home key,
     * the system one hears the screen come on.
     */
    public static boolean screenOff = true;
    public static boolean isCurrentApp = false;
    /**
     * The other version's names for the two flags above: screenOn stands for screenOff (its
     * screens test it where the program's test screenOff) and screenOnNotified for isCurrentApp.
     * onReceive keeps each pair in step; notifiedSeen is the screenOnNotified it last wrote.
     */
    public static boolean screenOn = true;
    public static boolean screenOnNotified = false;
    static boolean notifiedSeen = false;
    private static long mTime = 0L;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A change that the other version's screens made since the last broadcast counts.
        if (screenOnNotified != notifiedSeen) {
            isCurrentApp = screenOnNotified;
        }
        // 当屏幕关闭时，screenOff设置为true
        if (intent.getAction().equals("com.mobo.p2p.action.SCREEN_OFF")) {
            screenOff = true;
        }
        else if (intent.getAction().equals("com.mobo.p2p.action.SCREEN_ON") || intent.getAction().equals("android.intent.action.SCREEN_ON"))  
        {
            //当屏幕打开且当前应用在前台时，更新screenOff
        	if (isCurrentApp) {
        	    //如果应用最小化后马上打开屏幕，不显示手势验证界面
        		if(mTime != 0L && System.currentTimeMillis() - mTime < 120*1000){
        			// The screen came on within 120*1000 ms (2 minutes) of going home, so the
        			// timestamp is cleared and the screen stays treated as off, with no gesture
        			// check.
        			mTime = 0;
        			screenOff = true;
        		}
        		else {
                    screenOff = false;
                }
        	}
        }
        else if(intent.getAction().equals("com.mobo.p2p.action.HOME_SCREEN_OFF")){
        	mTime = System.currentTimeMillis();
        	screenOff = true;
        }
        // Starts the service only when no home timestamp is pending or 2 minutes have passed, and
        // only while the screen is on and the app is current.
        if((mTime != 0L && System.currentTimeMillis() - mTime > 120*1000) 
        	|| mTime == 0){
        	if(!screenOff && isCurrentApp){
        		Intent i = new Intent(context, UpdateService.class);
                i.putExtra("screen_state", screenOff);
                context.startService(i);
                mTime = 0;
        	}
        }
        screenOn = screenOff;
        screenOnNotified = notifiedSeen = isCurrentApp;
    }
}
