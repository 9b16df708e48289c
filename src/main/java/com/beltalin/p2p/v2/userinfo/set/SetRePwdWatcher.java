package com.beltalin.p2p.v2.userinfo.set;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.ClearIconWatcher;

/**
 * The repeated pay password's clear button.
 */
class SetRePwdWatcher extends ClearIconWatcher {

    SetRePwdWatcher(SetPayPwdActivity activity) {
        super(activity, R.id.close_pic_repwd);
    }
}
