/*
 * Gives fragment-hosting screens the same lifetime wiring as BaseActivity: a CommonReceiver for
 * exit, relogin and update broadcasts, a NetWorkReceiver for system connectivity changes and a
 * HomeListener. All three are set up in onCreate and released in onDestroy. Regaining the network
 * renews the login or reruns onResume in the front screen, but losing it does nothing and there
 * are no subclass hooks. onDestroy also broadcasts SCREEN_OFF when the screen is not already off.
 */
package com.beltalin.p2p;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;

public class BaseFragmentActivity extends FragmentActivity {
	private CommonReceiver mCommonReceiver;
    private NetWorkReceiver mNetWorkReceiver;
	private HomeListener mHomeWatcher;
	// True from onResume to onPause: only a screen in front reruns onResume on reconnecting.
	private boolean mInFront;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerHomeListener();
		
		// Listens for the same three local actions as BaseActivity, so one action_exit broadcast
		// finishes screens of both kinds.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_exit");
		filter.addAction("action_relogin");
		filter.addAction("action_update_version");
		
		mCommonReceiver = new CommonReceiver(this);
		mCommonReceiver.setListener(new CommonReceiver.OperListener() {
			@Override
			public void finishCurrent() {
				finish();
			}
		});
		P2PApplication.registerLocalReceiver(mCommonReceiver, filter);

		IntentFilter netfilter = new IntentFilter();
        netfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWorkReceiver = new NetWorkReceiver();
        mNetWorkReceiver.setNetWorkOperListener(new NetWorkReceiver.DoNetWorkOperListener() {

            @Override
            public void networkOk() {
                // The progress dialog is tagged with this class's simple name; on success the
                // screen reruns onResume only while mInFront holds, which in P2PTabHome also
                // resumes the shown tab.
                if(P2PApplication.getInstance().hasLogin()&&(!P2PApplication.getInstance().getCurrentUser().userFormNet)){
                    IUser iUser = new UserImpl();
                    User mUser = P2PApplication.getInstance().getCurrentUser();
                    DialogAPI.showProgressDialog(BaseFragmentActivity.this, BaseFragmentActivity.class.getSimpleName(), "");
                    iUser.autoLogin(mUser.getUserName(), mUser.getToken(), new CallBackListener() {

                        @Override
                        public void onResponseOK() {
                            if(mInFront){
                                onResume();
                            }
                        }

                        @Override
                        public void onResponseErro(int erroid) {
                            
                        }
                    }, "");
                }else if(mInFront){
                    onResume();
                }
            }

            // Screens built on this class do not react to a lost network.
            @Override
            public void networkBroken() {

            }
        });
        registerReceiver(mNetWorkReceiver, netfilter);
	}
	
	@Override
	protected void onResume() {
		// SCREEN_ON goes out once per return from home: isCurrentApp is set true before the
		// broadcast, so later resumes skip it until a home press clears it again.
		if(ScreenReceiver.screenOff && !ScreenReceiver.isCurrentApp){
			ScreenReceiver.isCurrentApp = true;
			Intent intent = new Intent();
			intent.setAction("com.mobo.p2p.action.SCREEN_ON");
			P2PApplication.sendLocalBroadcast(intent);
		  }
		super.onResume();
		mInFront = true;
	}
	@Override
	protected void onPause() {
		mInFront = false;
		super.onPause();
	}
	
	private void registerHomeListener(){
		mHomeWatcher = new HomeListener(this);
		mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
		    public void onHomePressed() {
		    	// onResume relies on this flag being cleared to announce the return.
		    	ScreenReceiver.isCurrentApp = false;
		    	Intent intent = new Intent();
				intent.setAction("com.mobo.p2p.action.HOME_SCREEN_OFF");
				P2PApplication.sendLocalBroadcast(intent);
		    }

		    public void onHomeLongPressed() {
		    	Log.i("xsl", "0000000000000");
		    }
	    });
		mHomeWatcher.startWatch();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Destroying a screen while ScreenReceiver.screenOff is false broadcasts SCREEN_OFF; if
		// the screen is already off, nothing is sent.
		if(!ScreenReceiver.screenOff){
			Intent intent = new Intent();
			intent.setAction("com.mobo.p2p.action.SCREEN_OFF");
			P2PApplication.sendLocalBroadcast(intent);
		}
		
		// Each release pairs with a registration in onCreate and runs before super.onDestroy.
		mHomeWatcher.stopWatch();
		P2PApplication.unregisterLocalReceiver(mCommonReceiver);
        unregisterReceiver(mNetWorkReceiver);
		super.onDestroy();
	}
	
	
}
