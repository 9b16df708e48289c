/*
 * Lets a user change the payment password. Three fields (current, new and confirmation) are
 * checked locally, and only if all pass are the current and new values sent through a
 * PwdRequester, together with the user info from the application singleton. onCreate runs
 * initViews and then initData, and the click handlers read the views, the user and the requester
 * that these set up. The request's outcome goes to a ResetPwdCallback given this activity. Every
 * close goes through the overridden finish, which adds the exit transition.
 */
package com.beltalin.p2p.v2.userinfo.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.userinfo.set.ForgetPwdActivity;

import api.PwdRequester;
import api.UserInfo;
import api.PwdRequesterImpl;

import util.AppUtils;

public class ReSetPayPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ReSetPayPwdActivity.class.getSimpleName();
    private P2PApplication app;

    private EditText oldPwdView, newPwdView, rePwdView;
    private PwdRequester pwdRequester;
    private UserInfo userModel;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_reset_pwd);
        // Stored before the views are wired so that validateInput's toasts have a context; it is
        // the activity itself.
        context = this;
        initViews();
        initData();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.edit_pay_pwd);
        oldPwdView = (EditText) findViewById(R.id.old_pwd);
        newPwdView = (EditText) findViewById(R.id.new_pwd);
        rePwdView = (EditText) findViewById(R.id.re_new_pwd);
        // Each field gets its own watcher, built with this activity so it can reach the activity
        // when the text changes.
        oldPwdView.addTextChangedListener(new OldPwdWatcher(this));
        newPwdView.addTextChangedListener(new NewPwdWatcher(this));
        rePwdView.addTextChangedListener(new RePwdWatcher(this));
        findViewById(R.id.close_pic_old).setOnClickListener(this);
        findViewById(R.id.close_pic_new).setOnClickListener(this);
        findViewById(R.id.close_pic_renew).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    private void initData() {
        app = P2PApplication.getInstance();
        userModel = app.getUserInfo();
        pwdRequester = new PwdRequesterImpl();
    }

    @Override
    public void onClick(View v) {
        // Only the forget_pwd branch sets an intent, so the start-and-finish block below runs for
        // that case alone; every other id acts in place.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.submit_btn:
                if (validateInput()) {
                    submitResetPwd();
                }
                break;
            case R.id.forget_pwd:
                intent = new Intent(this, ForgetPwdActivity.class);
                break;

            case R.id.close_pic_new:
                newPwdView.setText(null);
                break;
            case R.id.close_pic_renew:
                rePwdView.setText(null);
                break;
            case R.id.close_pic_old:
                oldPwdView.setText(null);
                break;
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.left_enter, 0);
            // Finishing right after the start removes this screen, so leaving the
            // forgotten-password screen does not come back here; finish also applies the
            // right_exit transition.
            finish();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which focuses that field and
     * shows one toast; the method returns true only when all pass. Lengths must be 6 to 32
     * inclusive: a 5-character old password fails the second check, and a 33-character new one
     * fails the fourth. The confirmation is only compared for equality with the new password,
     * which by then already has a valid length.
     */
    private boolean validateInput() {
        boolean isOK = false;
        String oldPwd = oldPwdView.getText().toString();
        String newPwd = newPwdView.getText().toString();
        String rePwd = rePwdView.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            oldPwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_empty);
        } else if (oldPwd.length() < 6 || oldPwd.length() > 32) {
            oldPwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_length);
        } else if (TextUtils.isEmpty(newPwd)) {
            newPwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_empty);
        } else if (newPwd.length() < 6 || newPwd.length() > 32) {
            newPwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_length);
        } else if (TextUtils.isEmpty(rePwd) || !newPwd.equals(rePwd)) {
            rePwdView.requestFocus();
            AppUtils.showToast(context, R.string.error_pwd_reinput);
        } else {
            isOK = true;
        }
        return isOK;
    }

    /**
     * Reads the field texts again rather than reusing the validated strings; the class's simple
     * name goes in as the last argument.
     */
    private void submitResetPwd() {
        pwdRequester.modifyPayPwd(userModel, oldPwdView.getText().toString(),
                newPwdView.getText().toString(), new ResetPwdCallback(this), TAG);
    }

    /**
     * Runs on every close, including the back button's default finish, so the right_exit
     * transition is applied on each way out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.right_exit);
    }
}
