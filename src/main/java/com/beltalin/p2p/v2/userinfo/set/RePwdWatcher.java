package com.beltalin.p2p.v2.userinfo.set;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.ClearIconWatcher;

/**
 * The repeated new pay password's clear button.
 */
class RePwdWatcher extends ClearIconWatcher {

    RePwdWatcher(ReSetPayPwdActivity activity) {
        super(activity, R.id.close_pic_renew);
    }
}
