package com.beltalin.p2p.v2.userinfo;

/**
 * A new code went to the phone of the kept code id; the same outcomes as a first code.
 */
class ResendCodeCallback extends SendCodeCallback {

        ResendCodeCallback(BindPhoneActivity activity) {
                super(activity);
        }
}
