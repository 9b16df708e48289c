/*
 * Changes the logged-in user's password. The old, new and repeated passwords are checked locally,
 * then the old password is set on the current user and modifyPwd is sent the new one, with success
 * closing the screen. The "forgot password" link opens ForgetPwdActivity and closes this screen.
 */
package com.beltalin.p2p.userinfo.set;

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
import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Util;

public class ReSetPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ReSetPwdActivity.class.getSimpleName();
	//相关视图
	private EditText mOldPwd, mNewPwd, mReNewPwd;
	//上下文
	private Context mContext;

	//Model
	private IUser mIUser;
	private User mUser;
	private P2PApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		mContext = this;
		initView();
		initData();
	}

	// 布局
	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.reset_pwd_title);
		mOldPwd = (EditText) findViewById(R.id.old_pwd);
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mReNewPwd = (EditText) findViewById(R.id.re_new_pwd);
		findViewById(R.id.forget_pwd).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	// 数据初始化
	private void initData() {
		mApplication = P2PApplication.getInstance();
		mUser = mApplication.getCurrentUser();
		mIUser=new UserImpl();
	}

	@Override
	public void onClick(View v) {
		// Only the forgot-password branch sets an intent, so the shared start-and-finish block
		// below runs for that branch alone.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.submit_btn:
			if (checkBeforSubmit()) {
				onSubmit();
			}
			break;
		case R.id.forget_pwd:
			intent = new Intent(this, ForgetPwdActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.left_enter, 0);
			// Finishes after starting the recovery screen, so back from there does not return
			// here.
			finish();
		}
	}

	// 提交之前的验证
	private boolean checkBeforSubmit() {
		// Stops at the first failing field, focuses it and shows one toast, checking old, new and
		// repeated password in that order.
		boolean flag = true;
		String oldPwd = mOldPwd.getText().toString();
		String newPwd = mNewPwd.getText().toString();
		String reNewPwd = mReNewPwd.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			mOldPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_empty);
		} else if (oldPwd.length() < 6 || oldPwd.length() > 32) {
			mOldPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_length);
		} else if (TextUtils.isEmpty(newPwd)) {
			mNewPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_empty);
		} else if (newPwd.length() < 6 || newPwd.length() > 32) {
			mNewPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_length);
		} else if (TextUtils.isEmpty(reNewPwd) || !reNewPwd.equals(newPwd)) {
			mReNewPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_reinput);
		}
		return flag;
	}

	// 提交
	private void onSubmit() {
		// Puts the old password on the current user object obtained in initData, and modifyPwd
		// receives that object together with the new password.
		mUser.setPassword(mOldPwd.getText().toString());
		mIUser.modifyPwd(mUser, mNewPwd.getText().toString(),
				new CallBackListener() {
					@Override
					public void onResponseOK() {
						Util.showToast(mContext, R.string.succ_reset_pwd);
						finish();
					}

					// Failures are ignored here, so the screen stays open with the fields as
					// typed.
					@Override
					public void onResponseErro(int erroid) {
					}
				}, TAG);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}
}
