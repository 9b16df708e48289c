/*
 * Checks the bind-phone number when its field loses focus and shows an error toast only for text
 * that fails the phone-number test.
 */
package com.beltalin.p2p.v2.userinfo;

import android.text.TextUtils;
import android.view.View;

import com.beltalin.p2p.R;

import util.AppUtils;

/**
 * Leaving the phone field with text that is no mobile number says so.
 */
class PhoneFocusListener implements View.OnFocusChangeListener {
        private final BindPhoneActivity activity;

        PhoneFocusListener(BindPhoneActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
                String phone = activity.phoneEdit.getText().toString();
                // Empty text is skipped, so leaving a blank field says nothing, and gaining focus
                // never warns.
                if (!hasFocus && !TextUtils.isEmpty(phone) && !AppUtils.isPhoneNumber(phone)) {
                        AppUtils.showToast(activity, R.string.error_phone);
                }
        }
}
