package com.beltalin.p2p.v2.userinfo.set;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.ClearIconWatcher;

/**
 * The new pay password's clear button.
 */
class NewPwdWatcher extends ClearIconWatcher {

    NewPwdWatcher(ReSetPayPwdActivity activity) {
        super(activity, R.id.close_pic_new);
    }
}
