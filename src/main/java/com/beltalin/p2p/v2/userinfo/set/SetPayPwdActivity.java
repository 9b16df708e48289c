/*
 * Lets a user set a payment password. A password and its confirmation are checked locally, and
 * when they pass only the first field's text is sent through a PwdRequester with the application's
 * user info. onCreate wires the views first, and then initData loads the user, the requester and
 * the context. The toasts in validateInput therefore rely on initData having run before any click.
 * The request's outcome is handled by a SetPwdCallback that is given this activity.
 */
package com.beltalin.p2p.v2.userinfo.set;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;

import api.PwdRequester;
import api.UserInfo;
import api.PwdRequesterImpl;

import util.AppUtils;

public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SetPayPwdActivity.class.getSimpleName();

    private P2PApplication app;

    private EditText pwdView, rePwdView;
    private PwdRequester pwdRequester;
    private UserInfo userModel;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_pay_pwd);
        initViews();
        initData();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.v2_set_pay_pwd_hint);
        TextView editPwd = (TextView) findViewById(R.id.bar_edit);
        // INVISIBLE hides the bar's edit label but keeps its space in the layout; it still gets
        // its text.
        editPwd.setVisibility(View.INVISIBLE);
        editPwd.setText(R.string.edit_login_pwd);
        pwdView = (EditText) findViewById(R.id.pwd);
        rePwdView = (EditText) findViewById(R.id.repwd);
        findViewById(R.id.close_pic_pwd).setOnClickListener(this);
        findViewById(R.id.close_pic_repwd).setOnClickListener(this);

        pwdView.addTextChangedListener(new SetPwdWatcher(this));
        rePwdView.addTextChangedListener(new SetRePwdWatcher(this));

        ((TextView) findViewById(R.id.btn)).setOnClickListener(this);
    }

    private void initData() {
        app = P2PApplication.getInstance();
        userModel = app.getUserInfo();
        pwdRequester = new PwdRequesterImpl();
        // Assigned only after initViews, so it is set once onCreate returns; the click handlers
        // are its first users.
        context = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.close_pic_pwd:
                pwdView.setText(null);
                break;
            case R.id.close_pic_repwd:
                rePwdView.setText(null);
                break;
            case R.id.btn:
                if (validateInput()) {
                    submitSetPwd();
                }
                break;
        }
    }

    /**
     * The first failing check focuses its field and shows one toast: an empty password, then a
     * length outside 6 to 32 inclusive, then an empty or different confirmation. For example,
     * "12345" fails on length, and "123456" with the confirmation "123457" fails the match.
     */
    private boolean validateInput() {
        boolean isOK = false;
        String pwd = pwdView.getText().toString();
        String rePwd = rePwdView.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            pwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_empty);
        } else if (pwd.length() < 6 || pwd.length() > 32) {
            pwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_length);
        } else if (TextUtils.isEmpty(rePwd) || !rePwd.equals(pwd)) {
            rePwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_reinput);
        } else if (rePwd.length() < 6 || rePwd.length() > 32) {
            rePwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_length);
        } else {
            isOK = true;
        }
        return isOK;
    }

    /**
     * The confirmation text is not sent, because validateInput has already required it to equal
     * the password.
     */
    private void submitSetPwd() {
        pwdRequester.setPayPwd(userModel, pwdView.getText().toString(), new SetPwdCallback(this), TAG);
    }
}
