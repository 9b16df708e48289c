package com.beltalin.p2p.v2.login;

import com.beltalin.p2p.R;
import com.beltalin.p2p.v2.ClearIconWatcher;

/**
 * The clear button shows while the phone field holds text; submit follows the fields.
 */
class PhoneTextWatcher extends ClearIconWatcher {

    PhoneTextWatcher(RegisterFirstActivity activity) {
        super(activity, R.id.close_pic, new CodeTextWatcher(activity));
    }
}
