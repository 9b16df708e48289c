/*
 * Gives every activity built on it the same lifecycle wiring: onCreate starts a SessionWatcher and
 * registers two receivers, and onDestroy stops the watcher and unregisters both, so the two
 * methods must stay paired. Exit, relogin and version-update actions reach a CommonReceiver
 * through the application's local broadcast channel, while connectivity changes arrive through the
 * platform's registerReceiver. Screen-on and screen-off announcements depend on static flags in
 * ScreenReceiver that other activities also read and reset. Bugtags receives resume, pause and
 * touch events.
 */
package com.beltalin.p2p.v2;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.bugtags.library.Bugtags;
import com.beltalin.p2p.CommonReceiver;
import com.beltalin.p2p.NetWorkReceiver;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.ScreenReceiver;
import com.beltalin.p2p.SessionWatcher;

public class BaseFragmentActivity extends FragmentActivity {

    private SessionWatcher guard;
    private CommonReceiver commonReceiver;
    private NetWorkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home-key guard always starts here; onDestroy stops it.
        initSessionGuard();
        // Only the actions added to this filter reach the CommonReceiver's listener; any other
        // action is never delivered to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_exit");
        filter.addAction("action_relogin");
        filter.addAction("action_update_version");
        commonReceiver = new CommonReceiver(this);
        commonReceiver.setOnReceiveListener(new CommonReceiverListener(this));
        P2PApplication.registerLocalReceiver(commonReceiver, filter);

        IntentFilter netfilter = new IntentFilter();
        netfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetWorkReceiver();
        networkReceiver.setOnNetworkChangeListener(new NetworkChangeListener(this));
        // This receiver is registered on the Context rather than the local channel, so onDestroy
        // must remove it with unregisterReceiver.
        registerReceiver(networkReceiver, netfilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
        // announce the screen-on state only once
        if (ScreenReceiver.screenOn && !ScreenReceiver.screenOnNotified) {
            // Setting the flag keeps later resumes silent until something clears it, as P2PTabHome
            // does on its first back press.
            ScreenReceiver.screenOnNotified = true;
            Intent intent = new Intent();
            intent.setAction("com.mobo.p2p.action.SCREEN_ON");
            P2PApplication.sendLocalBroadcast(intent);
        }
    }

    private void initSessionGuard() {
        guard = new SessionWatcher(this);
        guard.setListener(new SessionListener(this));
        guard.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void onHidden() {
    }

    protected void onShown() {
    }

    @Override
    protected void onDestroy() {
        // SCREEN_OFF is sent only when the static flag says the screen is off at the moment this
        // activity is destroyed.
        if (!ScreenReceiver.screenOn) {
            Intent intent = new Intent();
            intent.setAction("com.mobo.p2p.action.SCREEN_OFF");
            P2PApplication.sendLocalBroadcast(intent);
        }
        // guard is assigned only in onCreate, so this line relies on onCreate having run.
        guard.stop();
        P2PApplication.unregisterLocalReceiver(commonReceiver);
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
