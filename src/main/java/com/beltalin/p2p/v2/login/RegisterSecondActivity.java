/*
 * Runs the second registration step: it collects a username, a password and an optional
 * recommendation code for the RegisterInfo passed in the intent under "login_user", then calls
 * registerUser. A single NameTextWatcher watches all three fields. Name availability is checked
 * through checkNameAvailable, and validateInput reads the shared user info's name-registered flag.
 * When the intent carries no RegisterInfo, the layout is shown but no listeners are attached.
 */
package com.beltalin.p2p.v2.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;

import api.PwdRequester;
import api.PwdRequesterImpl;
import api.RegisterInfo;
import api.UserInfo;

import util.AppUtils;
import util.LoadingDialog;

/**
 * class for the second page of register flow
 */
public class RegisterSecondActivity extends Activity implements View.OnClickListener {
    private static final String TAG = RegisterSecondActivity.class.getSimpleName();
    Context context;
    PwdRequester userService;
    RegisterInfo registerInfo;
    EditText nameEdit;
    EditText pwdEdit;
    EditText recommendEdit;
    private ImageView pwdToggle;
    UserInfo userInfo;
    private TextWatcher textWatcher;

    /**
     * The shared watcher is created here and attached to the name, password and recommendation
     * fields in initViews.
     */
    public RegisterSecondActivity() {
        textWatcher = new NameTextWatcher(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_register_username);
        this.context = this;
        userService = new PwdRequesterImpl();
        userInfo = P2PApplication.getInstance().getUserInfo();

        Intent intent = getIntent();
        if (intent != null) {
            registerInfo = (RegisterInfo) intent.getSerializableExtra("login_user");
        }
        // Without registerInfo neither views nor listeners are set up, because validateInput and
        // submitRegister both write to or read from it.
        if (registerInfo != null) {
            initViews();
            initNameFocus();
        }
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.register_title);
        nameEdit = (EditText) findViewById(R.id.name);
        nameEdit.addTextChangedListener(textWatcher);
        pwdEdit = (EditText) findViewById(R.id.pwd);
        pwdEdit.addTextChangedListener(textWatcher);
        pwdToggle = (ImageView) findViewById(R.id.pwd_btn);
        pwdToggle.setOnClickListener(this);
        recommendEdit = (EditText) findViewById(R.id.recommend);
        recommendEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    private void initNameFocus() {
        nameEdit.setOnFocusChangeListener(new NameFocusListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.pwd_btn:
                // The tag is parsed as a number. "1" switches the field to visible text, stores
                // "0" and shows the close icon, and "0" does the reverse. Any other number leaves
                // the field unchanged.
                int toggle = Integer.parseInt((String) v.getTag());
                if (toggle == 1) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    v.setTag("0");
                    pwdToggle.setImageResource(R.drawable.sign_password_close_icon);
                } else if (toggle == 0) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    v.setTag("1");
                    pwdToggle.setImageResource(R.drawable.sign_password_open_icon);
                }
                break;
            case R.id.register_btn:
                if (validateInput()) {
                    submitRegister();
                }
                break;
        }
    }

    /**
     * The checks run in order and the first failure shows its toast. For example, the name "abc12"
     * fails the length check at five characters before its characters are examined. The
     * recommendation code is checked only when it is not empty.
     */
    private boolean validateInput() {

        String name = nameEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        String recommend = recommendEdit.getText().toString();
        if (!TextUtils.isEmpty(recommend)) {
            // The trimmed copy is used only for the checks here; submitRegister reads the field
            // again.
            recommend = recommend.trim();
        }

        boolean ret = false;
        if (TextUtils.isEmpty(name)) {
            nameEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_name_empty);
        } else if (name.length() < 6) {
            nameEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_name_less_lenght);
        } else if (!AppUtils.isValidInput(name)) {
            nameEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_name_invalidate);
        } else if (userInfo.getNameRegistered() == 1) {
            nameEdit.requestFocus();
            Toast.makeText(context,
                    context.getString(R.string.error_name_has_used, registerInfo.getName()),
                    Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(pwd)) {
            pwdEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_empty);
        } else if (pwd.length() < 6) {
            pwdEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_length);
        } else if (!AppUtils.isValidInput(pwd)) {
            pwdEdit.requestFocus();
            AppUtils.showToast(context, R.string.error_name_invalidate);
        } else if (!TextUtils.isEmpty(recommend) && !AppUtils.isValidInput(recommend)) {
            recommendEdit.requestFocus();
            AppUtils.showToast(context, R.string.v2_error_recommend_code);
        } else if (TextUtils.isEmpty(registerInfo.getPhone())) {
            AppUtils.showToast(context, R.string.error_valid_code_btn);
        } else {
            ret = true;
        }

        return ret;
    }

    private void submitRegister() {
        // Name, password and recommendation are copied into the RegisterInfo from the first step,
        // so the phone already stored in it is sent along with them.
        registerInfo.setName(nameEdit.getText().toString());
        registerInfo.setPassword(pwdEdit.getText().toString());
        registerInfo.setRecommend(recommendEdit.getText().toString());
        LoadingDialog.show(this, TAG, "");
        userService.registerUser(registerInfo, new RegisterResultCallback(this), TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity is removed from the application's list under its TAG.
        P2PApplication.getInstance().removeActivity(TAG);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.right_exit);
    }

    final void checkNameAvailable() {
        // The dialog keyed by TAG shows the name-checking message, and NameCheckCallback receives
        // the result for the typed name.
        LoadingDialog.show(this, TAG, context.getString(R.string.pro_valid_name));
        userService.checkName(nameEdit.getText().toString(), new NameCheckCallback(this), TAG);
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
