/*
 * Base for plain screens that ties each one, for its lifetime, to three app-wide signals. A
 * CommonReceiver takes the local exit, relogin and update broadcasts and finishes the screen on
 * exit. A NetWorkReceiver takes system connectivity changes, and a HomeListener marks the app as
 * left when home is pressed. onCreate registers all three and onDestroy releases them, so each
 * screen owns its own receivers. When the network returns, a logged-in user whose userFormNet flag
 * is false is logged in again, the screen in front reruns onResume, and subclasses react through
 * the empty hooks.
 */
package com.beltalin.p2p;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;

public class BaseActivity extends Activity {
	private CommonReceiver mCommonReceiver;
    private NetWorkReceiver mNetWorkReceiver;
	private HomeListener mHomeWatcher;
	// True from onResume to onPause: only a screen in front reruns onResume on reconnecting.
	private boolean mInFront;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerHomeListener();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_exit");
		filter.addAction("action_relogin");
		filter.addAction("action_update_version");
		
		mCommonReceiver = new CommonReceiver(this);
		// Only action_exit reaches this listener; CommonReceiver handles relogin and update
		// itself, and relogin in turn broadcasts action_exit.
		mCommonReceiver.setListener(new CommonReceiver.OperListener() {
			@Override
			public void finishCurrent() {
				finish();
			}
		});
		P2PApplication.registerLocalReceiver(mCommonReceiver, filter);

        IntentFilter netfilter = new IntentFilter();
        // A system broadcast, so it goes through the Activity's own registerReceiver rather than
        // the local registry used above, and onDestroy must unregister it the same way.
        netfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWorkReceiver = new NetWorkReceiver();
        mNetWorkReceiver.setNetWorkOperListener(new NetWorkReceiver.DoNetWorkOperListener() {

            @Override
            public void networkOk() {
                // Example: logged in with userFormNet false, the stored name and token go to
                // autoLogin and the screen reruns onResume only once that reports success; in
                // every other case a front screen reruns onResume at once.
                if(P2PApplication.getInstance().hasLogin()&&(!P2PApplication.getInstance().getCurrentUser().userFormNet)){
                    IUser iUser = new UserImpl();
                    User mUser = P2PApplication.getInstance().getCurrentUser();
                    DialogAPI.showProgressDialog(BaseActivity.this, BaseActivity.class.getSimpleName(), "");
                    iUser.autoLogin(mUser.getUserName(), mUser.getToken(), new CallBackListener() {

                        @Override
                        public void onResponseOK() {
                            if(mInFront){
                                // Calling onResume directly refreshes the screen after the renewed
                                // login; the mInFront check keeps a paused screen from being
                                // resumed out of turn.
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
                // These hooks run as soon as autoLogin has been called, not from its callback, so
                // a subclass cannot rely on the login being renewed here.
                onNetworkRestored();
                onNetworkAvailable();
                onShown();
            }

            @Override
            public void networkBroken() {

                // No login and no onResume happen on a lost network; only the three hooks run.
                onNetworkLost();
                onNetworkUnavailable();
                onHidden();
            }
        });
        registerReceiver(mNetWorkReceiver, netfilter);
	}

	
	private void registerHomeListener(){
		mHomeWatcher = new HomeListener(this);
		mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
		    public void onHomePressed() {
		    	// Clearing isCurrentApp is what lets onResume send SCREEN_ON when the user comes
		    	// back while ScreenReceiver.screenOff is set.
		    	ScreenReceiver.isCurrentApp = false;
		    	Intent intent = new Intent();
				intent.setAction("com.mobo.p2p.action.HOME_SCREEN_OFF");
				P2PApplication.sendLocalBroadcast(intent);
		    }

		    public void onHomeLongPressed() {
		    }
	    });
		mHomeWatcher.startWatch();
	}
	@Override
	protected void onResume() {
		// SCREEN_ON goes out once per return, before super.onResume: isCurrentApp is set true
		// first, so later resumes skip it until a home press clears the flag again.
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
	@Override
	protected void onDestroy() {
		// Each release pairs with a registration in onCreate; unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered, so the two must stay
		// in step.
		mHomeWatcher.stopWatch();
		P2PApplication.unregisterLocalReceiver(mCommonReceiver);
        unregisterReceiver(mNetWorkReceiver);
		super.onDestroy();
	}

	/**
	 * Hooks for the screens, called when the network goes and when it comes back. The three pairs
	 * mean the same; the other version's screens each override the pair under their own names.
	 */
	protected void onNetworkLost() {
	}

	protected void onNetworkRestored() {
	}

	protected void onNetworkUnavailable() {
	}

	protected void onNetworkAvailable() {
	}

	protected void onHidden() {
	}

	protected void onShown() {
	}
	
}
