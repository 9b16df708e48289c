package com.beltalin.p2p.v2.userinfo.set;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.ClearIconWatcher;

/**
 * The current pay password's clear button.
 */
class OldPwdWatcher extends ClearIconWatcher {

    OldPwdWatcher(ReSetPayPwdActivity activity) {
        super(activity, R.id.close_pic_old);
    }
}
