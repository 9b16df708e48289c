/*
 * Runs the first registration step: the user enters a phone number, asks for a verification code
 * through a voice-or-SMS dialog, types the six-digit code, keeps the agreement checked and
 * submits. requestCode uses the tag on getCodeButton, "send" or "resend", to choose between
 * sendSmsCode and resendCode, then clears the code field and starts a 60-second countdown on the
 * button. initCodeTools registers a content observer on the SMS store that fills the code field,
 * and onDestroy unregisters it and cancels the timer. validateInput must pass before
 * submitRegister copies the phone and code into registerInfo and calls register.
 */
package com.beltalin.p2p.v2.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;

import api.PwdRequester;
import api.PwdRequesterImpl;
import api.RegisterInfo;
import api.UserInfo;

import util.AppUtils;
import util.CodeCountDownTimer;
import util.LoadingDialog;
import util.SmsCodeObserver;

import log.LogUtils;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * class for the first page of register flow
 */
public class RegisterFirstActivity extends Activity implements View.OnClickListener {
    static final String TAG = RegisterFirstActivity.class.getSimpleName();
    PwdRequester userService;
    Context context;
    String phoneNumber;
    EditText phoneEdit;
    private TextView agreementLink;
    EditText codeEdit;
    CodeCountDownTimer countDownTimer;
    private SmsCodeObserver smsObserver;
    private TextWatcher textWatcher;
    RegisterInfo registerInfo;
    TextView getCodeButton;
    TextView submitButton;
    CheckBox agreementCheckBox;
    String pendingPhone;
    int codeType;
    UserInfo userInfo;
    Dialog ckCodeDialog;

    /**
     * The watcher is created here and attached to codeEdit in initViews.
     */
    public RegisterFirstActivity() {
        textWatcher = new CodeTextWatcher(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_register_phone);
        this.context = this;
        userService = new PwdRequesterImpl();
        registerInfo = new RegisterInfo();
        // The shared user info supplies the phone-registered flag that validateInput checks.
        userInfo = P2PApplication.getInstance().getUserInfo();

        initViews();
        initCodeTools();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.register_title);
        phoneEdit = (EditText) findViewById(R.id.phone);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
        findViewById(R.id.close_pic).setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.ck_code);
        codeEdit.addTextChangedListener(textWatcher);
        getCodeButton = (TextView) findViewById(R.id.get_ck_code_btn);
        getCodeButton.setTag("send");
        getCodeButton.setOnClickListener(this);

        agreementLink = (TextView) findViewById(R.id.usermark);
        HtmlParser parser = new HtmlParser(null);
        agreementLink.setText(parser.parseText(getString(R.string.v2_regist_agreement)));

        agreementLink.setOnClickListener(this);
        agreementCheckBox = (CheckBox) findViewById(R.id.userAgreement);
        agreementCheckBox.setChecked(true);
        agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));
        submitButton = (TextView) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        // This sets only the starting state: submit is enabled when phone, code and agreement are
        // all present.
        submitButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText())
                && !TextUtils.isEmpty(codeEdit.getText()) && agreementCheckBox.isChecked());
    }

    private void initCodeTools() {
        // Runs for 60000 ms in total, ticking every 1000 ms on getCodeButton.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, context, getCodeButton);
        // fills the code field from incoming SMS sent by this number
        smsObserver = new SmsCodeObserver(this, new Handler(), codeEdit, "10690000000000");
        // The observer watches the SMS content URI and its descendants, and stays registered until
        // onDestroy.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                smsObserver);
    }

    @Override
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.get_ck_code_btn:
                // The request is sent only after the user picks voice or SMS in the dialog,
                // through its two click listeners.
                showCodeTypeDialog();

                break;
            case R.id.submit_btn:
                if (validateInput()) {
                    submitRegister();
                }
                break;
            case R.id.close_pic:
                phoneEdit.setText(null);
                break;
            case R.id.usermark:
                intent = new Intent(this, WebActivity.class);
                // The title is passed as a string resource id, not as text.
                intent.putExtra("extra_web_title", R.string.web_title_useragreement);
                intent.putExtra("extra_web_url", "http://www.lending-platform.example/visitor/protocol");
                startActivity(intent);
                break;
        }
    }

    private void showCodeTypeDialog() {
        ckCodeDialog = new Dialog(this, R.style.CustomDialogStyle);
        ckCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.dialog_v2_ckcode_selected, null);

        view.findViewById(R.id.get_voice).setOnClickListener(new VoiceCodeClickListener(this));
        view.findViewById(R.id.get_sms).setOnClickListener(new SmsCodeClickListener(this));
        Window window = ckCodeDialog.getWindow();
        // Because the window width is MATCH_PARENT, the 20 dp padding on the decor view leaves
        // that margin on each side of the dialog.
        int marginH = AppUtils.dp2px(this, 20.0F);
        window.getDecorView().setPadding(marginH, 0, marginH, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
        ckCodeDialog.setContentView(view);
        ckCodeDialog.show();

    }

    final void requestCode() {

        // The first request, or any request while registerInfo has no phone yet, sends a new code
        // to the typed number and sets the tag to "resend". Later requests resend to the phone
        // held in registerInfo. The code field is cleared and the countdown starts in every case,
        // even when the tag matches neither value.
        String flag = (String) getCodeButton.getTag();
        if ("send".equals(flag)
                || (registerInfo != null && TextUtils.isEmpty(registerInfo.getPhone()))) {
            sendCodeBySms();
            getCodeButton.setTag("resend");
        } else if ("resend".equals(flag)) {

            resendCode();

        }

        codeEdit.setText(null);
        countDownTimer.start();
    }

    private void sendCodeBySms() {
        // The number comes from the phone field as typed, while resendCode uses the phone stored
        // in registerInfo.
        userService.sendSmsCode(phoneEdit.getText().toString(), 1, codeType,
                new SendCodeCallback(this), TAG);
    }

    private void resendCode() {
        userService.resendCode(registerInfo.getPhone(), codeType, new ResendCodeCallback(this), TAG);
    }

    /**
     * The checks run in order, and only the first failure shows its toast and takes focus. The
     * code must be exactly six digits, so "12345" and "12345a" are both refused. Submission is
     * also refused until registerInfo holds a phone number.
     */
    private boolean validateInput() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        boolean ret = false;
        if (TextUtils.isEmpty(phone) || !AppUtils.isPhoneNumber(phone)) {
            phoneEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_phone);
        } else if (userInfo.getPhoneRegistered() == 1) {
            phoneEdit.requestFocus();
            Toast.makeText(context,
                    context.getString(R.string.error_phone_has_used, phoneEdit.getText().toString()),
                    Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(context, R.string.error_valid_code_empty);
            codeEdit.requestFocus();
        } else if (!TextUtils.isDigitsOnly(code) || code.length() != 6) {
            codeEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_valid_code);
        } else if (TextUtils.isEmpty(registerInfo.getPhone())) {
            AppUtils.showToast(context, R.string.error_valid_code_btn);
        } else if (!agreementCheckBox.isChecked()) {
            AppUtils.showToast(context, R.string.v2_error_user_agreement_btn);
        } else {
            ret = true;
        }
        return ret;
    }

    private void submitRegister() {
        // The phone stored from the code request is replaced with the field's current text before
        // the request is sent.
        registerInfo.setPhone(phoneEdit.getText().toString());
        registerInfo.setCode(codeEdit.getText().toString());
        LoadingDialog.show(this, TAG, "");
        userService.register(registerInfo, new RegisterCallback(this), TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the observer registration in initCodeTools, so the observer no longer holds
        // a reference to this activity after it is destroyed.
        getContentResolver().unregisterContentObserver(smsObserver);
        countDownTimer.cancel();
        P2PApplication.getInstance().removeActivity(TAG);
    }

    @Override
    public void finish() {
        super.finish();
        // The enter animation is 0 and right_exit plays as this screen closes.
        overridePendingTransition(0, R.anim.right_exit);
    }

    final void checkPhoneRegistered() {
        // The loading dialog is keyed by TAG. PhoneCheckCallback receives the result of checking
        // the typed number.
        LoadingDialog.show(this, RegisterFirstActivity.TAG,
                context.getString(R.string.pro_valid_phone));
        LogUtils.d(TAG, "onValidPhoneNum");
        userService.checkPhone(phoneEdit.getText().toString(), new PhoneCheckCallback(this), TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }
}
