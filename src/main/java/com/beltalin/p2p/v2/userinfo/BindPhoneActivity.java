/*
 * Binds a phone number to the cached user through an SMS verification code. The get-code button
 * opens a dialog offering voice or SMS delivery. onCodeButtonClick sends a first code or resends
 * by the code id on UserInfo, retags the button and starts a 60-second countdown. An observer on
 * the SMS content provider, registered in initData and removed in onDestroy, is handed the code
 * field. Submit goes ahead only with a six-digit code and a held code id, and then bindPhone
 * receives the updated UserInfo.
 */
package com.beltalin.p2p.v2.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;

import api.PwdRequester;
import api.UserInfo;
import api.PwdRequesterImpl;
import util.AppUtils;
import util.CodeCountDownTimer;
import util.SmsCodeObserver;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

        private static final String TAG = BindPhoneActivity.class.getSimpleName();
        Context context;

        CodeCountDownTimer countDownTimer;
        /**
         * 监听短信变化并填入
         */
        private SmsCodeObserver smsObserver;
        PwdRequester apiClient;
        UserInfo userInfo;
        String lastPhone;
        /**
         * This is passed as the type to both send and resend. This class never assigns it, so it
         * is 0 unless something else in the package sets it.
         */
        int codeType;

        // 移动电话号码
        EditText phoneEdit;
        EditText codeEdit;
        TextView getCodeButton;
        View submitButton;
        Dialog codeDialog;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_v2_bind_phone);
                initViews();
                initData();
        }

        private void initViews() {
                // 返回按钮
                findViewById(R.id.back_btn).setOnClickListener(this);
                ((TextView) findViewById(R.id.bar_title)).setText(R.string.authen_phone);

                phoneEdit = (EditText) findViewById(R.id.phone);
                codeEdit = (EditText) findViewById(R.id.ck_code);

                getCodeButton = (TextView) findViewById(R.id.get_ck_code_btn);
                getCodeButton.setOnClickListener(this);
                // The tag records whether the next request is a first send or a resend;
                // onCodeButtonClick reads and updates it.
                getCodeButton.setTag("send");

                submitButton = findViewById(R.id.submit_btn);
                submitButton.setOnClickListener(this);

        }

        private void initData() {
                context = this;

                // The countdown on getCodeButton runs 60,000 ms with 1,000 ms ticks, giving 60
                // one-second steps.
                countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, context, getCodeButton);
                smsObserver = new SmsCodeObserver(this, new Handler(), codeEdit, "10690000000000");
                this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                                smsObserver);

                apiClient = new PwdRequesterImpl();
                userInfo = P2PApplication.getInstance().getUserInfo(this);
                // Without a cached user, the watchers, focus listener and clear button are left
                // unattached, and validateInput refuses to submit.
                if (userInfo != null) {
                        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
                        findViewById(R.id.close_pic).setOnClickListener(this);
                        phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
                        codeEdit.addTextChangedListener(new CodeTextWatcher(this));
                }
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.back_btn:
                        onBackPressed();
                        break;
                case R.id.submit_btn:
                        if (validateInput()) {
                                // 提交手机绑定信息
                                submitPhone();
                        }
                        break;
                case R.id.close_pic: {
                        // 取消电话号码
                        phoneEdit.setText(null);
                        break;
                }
                case R.id.get_ck_code_btn: {
                        showCodeDialog();
                        break;
                }
                }
        }

        private void showCodeDialog() {
                // A new dialog is built on every tap of the get-code button.
                codeDialog = new Dialog(this, R.style.CustomDialogStyle);
                codeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View codeView = View.inflate(this, R.layout.dialog_v2_ckcode_selected, null);
                codeView.findViewById(R.id.get_voice).setOnClickListener(new VoiceCodeClickListener(this));
                codeView.findViewById(R.id.get_sms).setOnClickListener(new SmsCodeClickListener(this));
                Window dialogWindow = codeDialog.getWindow();
                // 设置对话框大小
                int padding = AppUtils.dip2px(this, 20.0F);
                dialogWindow.getDecorView().setPadding(padding, 0, padding, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
                codeDialog.setContentView(codeView);
                codeDialog.show();
        }

        @Override
        protected void onDestroy() {
                // This pairs with the registration in initData, so the provider stops notifying
                // this activity once it is destroyed.
                getContentResolver().unregisterContentObserver(smsObserver);
                super.onDestroy();
        }

        /**
         * 获取短信验证码按钮事件
         */
        final void onCodeButtonClick() {
                String tag = (String) getCodeButton.getTag();// 发送短信验证码的类型
                // A fresh code is sent when the tag is "send", or when no code id is held yet (or no
                // user is cached) even if the tag says "resend". The tag flips to "resend" right
                // away, before any reply arrives. The field is cleared and the countdown starts
                // whichever branch ran.
                if ("send".equals(tag) || userInfo == null || TextUtils.isEmpty(userInfo.getCodeId())) {
                        // 普通发送验证码
                        sendSmsCode();
                        getCodeButton.setTag("resend");
                } else if ("resend".equals(tag)) {
                        // 重新发送验证码
                        resendCode();
                }
                // 还原验证码view
                codeEdit.setText(null);
                // 倒计时
                countDownTimer.start();
        }

        /**
         * 发送短信验证码
         */
        private void sendSmsCode() {
                // The phone field's text is sent as typed, untrimmed and unchecked here, and the
                // reply goes to SendCodeCallback.
                apiClient.sendValidCode(phoneEdit.getText().toString(), 1,
                                codeType, new SendCodeCallback(this), TAG);
        }

        /**
         * 重新发送短信验证码
         */
        private void resendCode() {
                // Resend reuses the code id held on userInfo, so it depends on an earlier send
                // having stored one.
                apiClient.resendValidCode(userInfo.getCodeId(), codeType, new ResendCodeCallback(this), TAG);
        }

        /**
         * The checks run in order: empty code, then digits and length, then a held code id.
         * Example: "12a456" or "12345" gives error_valid_code, while "123456" with no code id
         * gives error_valid_code_btn and leaves focus where it is.
         */
        private boolean validateInput() {
                boolean result = false;
                String codeStr = codeEdit.getText().toString();
                if (TextUtils.isEmpty(codeStr)) {
                        AppUtils.showToast(context, R.string.error_valid_code_empty);
                        codeEdit.requestFocus();
                } else if (!TextUtils.isDigitsOnly(codeStr) || codeStr.length() != 6) {
                        codeEdit.requestFocus();
                        AppUtils.showToast(context, R.string.error_valid_code);
                } else if (userInfo == null || TextUtils.isEmpty(userInfo.getCodeId())) {
                        AppUtils.showToast(context, R.string.error_valid_code_btn);
                } else {
                        result = true;
                }
                return result;
        }

        private void submitPhone() {
                // Phone and code are written onto the shared cached UserInfo before the request
                // goes out.
                userInfo.setPhone(phoneEdit.getText().toString());
                userInfo.setValidCode(codeEdit.getText().toString());
                apiClient.bindPhone(userInfo, new BindPhoneCallback(this), TAG);
        }
}
