package com.beltalin.p2p.v2.userinfo;

import api.PwdRequester;

/**
 * The code-type dialog's voice choice: the code is read out by a voice call.
 */
class VoiceCodeClickListener extends SmsCodeClickListener {

        VoiceCodeClickListener(BindPhoneActivity activity) {
                super(activity, PwdRequester.CODE_VOICE);
        }
}
