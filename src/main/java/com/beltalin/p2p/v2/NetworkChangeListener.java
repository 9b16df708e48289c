package com.beltalin.p2p.v2;

import com.beltalin.p2p.NetWorkReceiver;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;

/**
 * Connectivity for BaseFragmentActivity, as the program's base screens handle it: when the network
 * comes back, a logged-in user whose data did not come from the server is logged in again first;
 * then the screen resumes and is told it is shown. When the network goes, it is told it is hidden.
 */
class NetworkChangeListener implements NetWorkReceiver.DoNetWorkOperListener {
    private final BaseFragmentActivity activity;

    NetworkChangeListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void networkOk() {
        P2PApplication app = P2PApplication.getInstance();
        if (app.hasLogin() && !app.getCurrentUser().userFormNet) {
            User user = app.getCurrentUser();
            DialogAPI.showProgressDialog(activity, BaseFragmentActivity.class.getSimpleName(), "");
            new UserImpl().autoLogin(user.getUserName(), user.getToken(), new CallBackListener() {
                @Override
                public void onResponseOK() {
                    DialogAPI.hideDialog();
                    show();
                }

                @Override
                public void onResponseErro(int code) {
                    DialogAPI.hideDialog();
                }
            }, "");
        } else {
            show();
        }
    }

    private void show() {
        activity.onResume();
        activity.onShown();
    }

    @Override
    public void networkBroken() {
        activity.onHidden();
    }
}
