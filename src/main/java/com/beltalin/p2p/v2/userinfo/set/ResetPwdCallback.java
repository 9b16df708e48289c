package com.beltalin.p2p.v2.userinfo.set;

import com.beltalin.p2p.R;

/**
 * The pay password is changed: the screen closes. A wrong old one leaves it open with the
 * server's message.
 */
class ResetPwdCallback extends SetPwdCallback {

    ResetPwdCallback(ReSetPayPwdActivity activity) {
        super(activity, R.string.v2_succ_reset_pay_pwd);
    }
}
