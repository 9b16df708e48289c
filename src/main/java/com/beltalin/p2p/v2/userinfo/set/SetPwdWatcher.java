/*
 * Binds the shared clear-icon watcher to the set-pay-password screen's close_pic_pwd icon, with no
 * second watcher chained.
 */
package com.beltalin.p2p.v2.userinfo.set;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.ClearIconWatcher;

/**
 * The pay password's clear button.
 */
class SetPwdWatcher extends ClearIconWatcher {

    SetPwdWatcher(SetPayPwdActivity activity) {
        super(activity, R.id.close_pic_pwd);
    }
}
