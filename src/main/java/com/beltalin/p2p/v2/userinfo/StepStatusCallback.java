package com.beltalin.p2p.v2.userinfo;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * The server's statuses are on the user now: the steps are drawn again.
 */
class StepStatusCallback implements CallBackListener {
        private final AuthenStepActivity activity;

        StepStatusCallback(AuthenStepActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onResponseOK() {
                activity.refreshStepStatus();
        }

        @Override
        public void onResponseErro(int code) {
        }
}
