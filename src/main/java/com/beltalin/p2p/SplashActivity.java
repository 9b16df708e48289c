/*
 * Launch screen that stays up for about two seconds, renews a saved login if one exists, fires a
 * version check and then opens P2PTabHome. A local receiver for the exit and relogin actions
 * finishes it if either arrives first. With a saved login, autoLogin runs and the home screen
 * opens whether it succeeds or fails; without one, a 2000 ms delayed post does the same. The
 * version check's reply may arrive after this screen has finished, and it reports a newer version
 * only through a local broadcast.
 */
package com.beltalin.p2p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.IVersion;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.entity.Version;
import com.beltalin.p2p.entity.VersionImpl;
import com.beltalin.p2p.tast.CallBackListener;

public class SplashActivity extends Activity {
	private static String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Time of onCreate, used to pad a fast autoLogin reply so the splash lasts two seconds.
	 */
	private long start;
	private Context mContext;
	private IUser mIUser;
	private P2PApplication mApplication;
	private IVersion mIVersion;
	private Version mVersion;
	private CommonReceiver mCommonReceiver;
	private String mVersionNo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mIUser = new UserImpl();
        mApplication = P2PApplication.getInstance();
        mContext = this;
        mIVersion = new VersionImpl();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_exit");
        filter.addAction("action_relogin");
        mCommonReceiver = new CommonReceiver(this);
        mCommonReceiver.setListener(new CommonReceiver.OperListener(){
            @Override
            public void finishCurrent() {
                finish();
            }
        });
        P2PApplication.registerLocalReceiver(mCommonReceiver, filter);
        start = System.currentTimeMillis();
        // initUser must run before startActivity, which checks hasLogin and uses the current
        // user's name and token.
        mApplication.initUser();
        startActivity();
    }
	
	private void startActivity(){
		if(mApplication.hasLogin()){
            User user = mApplication.getCurrentUser();
			mIUser.autoLogin(
					user.getUserName(),
					user.getToken(),
					new CallBackListener(){
						@Override
						public void onResponseOK() {
							// Sleeps for the rest of the two seconds: a reply after 500 ms sleeps
							// 1500 ms, and a reply after two seconds or more does not sleep.
							if(System.currentTimeMillis() - start < 2*1000){
								try {
									Thread.sleep(2*1000 - System.currentTimeMillis() + start);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Only a successful auto-login clears this ScreenReceiver flag; the
							// error path leaves it as it was.
							ScreenReceiver.isCurrentApp = false;
							onQueryVersionInfo();
					  		Intent intent = new Intent(mContext, P2PTabHome.class);
		    				startActivity(intent);
		    				overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
		    				finish();
						}
						@Override
						public void onResponseErro(int erroid) {
						    onQueryVersionInfo();
					  		Intent intent = new Intent(mContext, P2PTabHome.class);
		    				startActivity(intent);
		    				overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
		    				finish();
						}
			}, TAG);
		}else{
			findViewById(R.id.splash).postDelayed(new Runnable(){

				@Override
				public void run() {
				    onQueryVersionInfo();
			  		Intent intent = new Intent(mContext, P2PTabHome.class);
    				startActivity(intent);
    				overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
    				finish();
				}

			}, 2000);		 
		}
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        P2PApplication.unregisterLocalReceiver(mCommonReceiver);
    }
	
	private void onQueryVersionInfo(){
	    mVersionNo = P2PApplication.getInstance().getVersionInfo();
        mIVersion.queryVersion("beltalin", mVersionNo, new CallBackListener() {	
			@Override
			public void onResponseOK() {
				mVersion = mIVersion.getVersion();
				// An update is announced only when the server returns a non-empty version number
				// that differs from the local string; any difference counts, not only a higher
				// number.
				if(mVersion != null && !TextUtils.isEmpty(mVersion.getVerNo()) && !mVersionNo.equals(mVersion.getVerNo()))
				{
				    Intent intent = new Intent();
				    intent.setAction("action_update_version");
				    intent.putExtra("extra_version", mVersion);
				    P2PApplication.sendLocalBroadcast(intent); 
				}
			}		
			@Override
			public void onResponseErro(int erroid) {				
			}
        }, TAG);
	}
}
