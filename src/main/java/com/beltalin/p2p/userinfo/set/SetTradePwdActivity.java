/*
 * A screen where the logged-in user types a trade password twice and submits it, with a link to
 * the trade agreement page. onCreate takes the current user from P2PApplication before initView
 * wires the buttons, because onSubmit later sends that user with the password. onClick sends
 * submit through checkBeforSubmit and calls onSubmit only if it passes; onSubmit calls
 * UserImpl.setTradePwd, whose success callback shows a toast and closes the screen. finish is
 * overridden so that every close plays the same exit animation.
 */
package com.beltalin.p2p.userinfo.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Util;

public class SetTradePwdActivity extends Activity implements View.OnClickListener {
    private P2PApplication mApplication;
    private User mUser;
    private EditText mPwd;
    private EditText mRePwd ;
    private CheckBox mCkBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = P2PApplication.getInstance();
        mUser = mApplication.getCurrentUser();
        setContentView(R.layout.activity_trade_pwd);
        initView();
    }

    /**
     *	初始化View
     */
    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.bar_title)).setText(R.string.trade_pwd_title);
        findViewById(R.id.agreement_view).setOnClickListener(this);//协议
        mCkBox = (CheckBox) findViewById(R.id.agreement_ck);
        mPwd = (EditText) findViewById(R.id.pwd);
        // DialerKeyListener accepts only digits and dial-pad symbols, so both fields take a
        // numeric-style password.
        mPwd.setKeyListener(DialerKeyListener.getInstance());
        mRePwd = (EditText)findViewById(R.id.re_pwd);
        mRePwd.setKeyListener(DialerKeyListener.getInstance());
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the agreement branch sets this flag, so the back and submit branches never reach
        // startActivity below.
        boolean isStartNext = false;
        Intent intent = null;
        switch (v.getId()) {
        case R.id.back_btn:
            onBackPressed();
            break;

        case R.id.submit_btn:
            if(checkBeforSubmit()){
                onSubmit();
            }
            break;

        case R.id.agreement_view:
            intent = new Intent(this, WebActivity.class);
            // These keys are the same strings as Constants.EXTRA_WEB_TITLE and EXTRA_WEB_URL; the
            // title is passed as a string resource id, not as text.
            intent.putExtra("extra_web_title", R.string.web_title_tradeagreement);
            intent.putExtra("extra_web_url", "http://www.lender.example/visitor/tradeProtocol");
            isStartNext = true;
            break;
        }
        if (isStartNext) {
            startActivity(intent);
            overridePendingTransition(R.anim.left_enter, 0);
        }
    }

    /**
     * Passes only when the first field is non-empty and the second matches it exactly, and moves
     * focus to the field at fault. For example, "1234" and "1243" put focus on the re-entry field
     * and return false; no message is shown.
     */
    private boolean checkBeforSubmit() {
        boolean flag = true;
        String newPwd = mPwd.getText().toString();
        String reNewPwd = mRePwd.getText().toString();
        if(TextUtils.isEmpty(newPwd)){
            mPwd.requestFocus();
            flag = false;
        } else if(TextUtils.isEmpty(reNewPwd) || !newPwd.equals(reNewPwd)){
            mRePwd.requestFocus();
            flag = false;
        }
        return flag ;
    }

    private void onSubmit() {
        // The password is read from the first field only, since checkBeforSubmit has already
        // matched it against the second; the error callback is empty, so a failed request leaves
        // the screen open.
        new UserImpl().setTradePwd(mUser, mPwd.getText().toString(), new CallBackListener() {
            @Override
            public void onResponseOK() {
                Util.showToast(SetTradePwdActivity.this, R.string.succ_set_trade_pwd);
                finish();
            }

            @Override
            public void onResponseErro(int erroid) {
            }
        }, SetTradePwdActivity.class.getSimpleName());
    }


    /**
     * Activity.onBackPressed calls finish, so the back button and a successful submit both slide
     * out with right_exit.
     */
    @Override
	public void finish(){
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}
}
