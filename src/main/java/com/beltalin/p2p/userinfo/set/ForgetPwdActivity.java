/*
 * Recovers an account password in two stages on one screen. In stage one the user enters a phone
 * number and an SMS code, and in stage two the user enters a new password twice. The submit
 * button's tag ("getCkCode" or "setPwd") tells onClick which stage is active, and showSetPwdView
 * swaps the visible fields. mLoginUser gathers the send id from the code request, the phone number
 * and code from stage one, and the password from stage two, and is then sent to getBackPwd. An SMS
 * content observer and a 60-second countdown on the code button are started in initData and
 * released in onDestroy.
 */
package com.beltalin.p2p.userinfo.set;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.LoginUser;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.SmsContent;
import com.beltalin.p2p.util.TimeCount;
import com.beltalin.p2p.util.Util;

/**
 * 找回密码页面
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG=ForgetPwdActivity.class.getSimpleName();
	
	// 相关视图
	private EditText mCkCode, mNewPwd, mReNewPwd,mPhone;
	private View mGetCkCodeView;
	private TextView mCkCodeBtn, mSubmitBtn;// 获取验证码按钮,提交按钮
	private SmsContent mSmsContent;// 监听短信数据库
	private Context mContext;// 上下文

	// Model
	private IUser mIUser;
	/**
	 * Filled step by step: the send id on a successful code request, phone and code in
	 * onFirstSubmit, and the password in onSetPwdSubmit.
	 */
	private LoginUser mLoginUser;
	private TimeCount mTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.forget_pwd);
		mPhone = (EditText) findViewById(R.id.phone);
		mGetCkCodeView = findViewById(R.id.get_ck_code_view);
		mCkCode = (EditText) findViewById(R.id.ck_code);
		mCkCodeBtn = (TextView) findViewById(R.id.get_ck_code_btn);
		mCkCodeBtn.setOnClickListener(this);
		// Not clickable until afterTextChanged sees a valid mobile number in the phone field.
		mCkCodeBtn.setClickable(false);
		
		
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mReNewPwd = (EditText) findViewById(R.id.re_new_pwd);
		
		
		mSubmitBtn = (TextView) findViewById(R.id.submit_btn);
		mSubmitBtn.setText(R.string.btn_next);
		// Starts in stage one, matching showSetPwdView(false) below.
		mSubmitBtn.setTag("getCkCode");
		mSubmitBtn.setOnClickListener(this);
		showSetPwdView(false);
	}

	private void initData() {
		mContext = this;
		// Counts down 60000 ms in 1000 ms steps on the code button, restarted on each press of
		// that button.
		mTimer=new TimeCount(60000, 1000, mContext, mCkCodeBtn);
		mSmsContent = new SmsContent(this, new Handler(), mCkCode,"10690000000001");
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContent);
		mIUser=new UserImpl();
		mLoginUser=new LoginUser();
		mPhone.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {  
	                String phone=s.toString();  
	                // Enables the code button only for a non-empty valid number and greys it out
	                // otherwise, on every edit.
	                if(TextUtils.isEmpty(phone)||!Util.isMobileNumber(phone)){
	                	mCkCodeBtn.setClickable(false);
	                	mCkCodeBtn.setBackgroundColor(mContext.getResources().getColor(R.color.gray_btn));
	                }else{
	                	mCkCodeBtn.setClickable(true);
	                	mCkCodeBtn.setBackgroundColor(mContext.getResources().getColor(R.color.blue_color));
	                }
            }  
        }); 
		mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only warns when the field loses focus and blocks nothing; checkbeforeFistSubmit
				// does the real check.
				if(!hasFocus){
					String phone=mPhone.getText().toString();
					if(TextUtils.isEmpty(phone)){
						Util.showToast(mContext, R.string.error_phone_empty);
					}else if(!Util.isMobileNumber(phone)){
						Util.showToast(mContext, R.string.error_phone);
					}
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.get_ck_code_btn:
			CharSequence label=mCkCodeBtn.getText();
			// Sends a first request if the label reads "get code" or no send id is stored yet, and
			// sends a re-request only for the "reget" label with a send id. With any other label
			// and a stored send id, no request is sent but the field is still cleared and the
			// timer restarted.
			if(label.equals(mContext.getString(R.string.get_ck_code))|| (mLoginUser!=null&&mLoginUser.getSendId()==null)){
				onGetCkCode();
			}else if(label.equals(mContext.getString(R.string.reget_ck_code))){
				onReGetCkCode();
			}
			// Clears any earlier code before the new countdown starts.
			mCkCode.setText(null);
			mTimer.start();
			break;
		case R.id.submit_btn:
			String tag=(String)mSubmitBtn.getTag();
			if(tag.equals("getCkCode")){
				if(checkbeforeFistSubmit()){
					// The tag moves to "setPwd" before the phone number and code are copied into
					// mLoginUser, so the next press validates the password fields.
					v.setTag("setPwd");
					showSetPwdView(true);
					onFirstSubmit();
				}	
			}else if(tag.equals("setPwd")){
				if(checkBeforSubmit()){
					// The tag is reset before the asynchronous request, and the error callback
					// puts back "setPwd" so OK resubmits.
					v.setTag("getCkCode");
					onSetPwdSubmit();
				}
			}
			break;
		}
	}

	// 获取验证码
	private void onGetCkCode() {
		// On success, keeps only the returned send id, which the re-request and the stage-one
		// check both need.
		mIUser.reqValidCode(mPhone.getText().toString(), 2,
				new CallBackListener() {

					@Override
					public void onResponseOK() {
						LoginUser u=mIUser.getLoginUser();
						mLoginUser.setSendId(u.getSendId());
						Util.showToast(mContext, R.string.succ_get_ckcode);
					}

					// A failure leaves the send id null, so the next press makes a fresh first
					// request again.
					@Override
					public void onResponseErro(int erroid) {
					}
				}, TAG);
	}
	// 重新获取验证码
		private void onReGetCkCode() {
			// Reuses the send id from the first request rather than the phone number.
			mIUser.reReqValidCode(mLoginUser.getSendId(),
					new CallBackListener() {
						@Override
						public void onResponseOK() {
							Util.showToast(mContext, R.string.succ_get_ckcode);
						}

						@Override
						public void onResponseErro(int erroid) {
						}
					}, TAG);
					
		}

	// 提交之前的验证
	private boolean checkbeforeFistSubmit() {
		boolean flag = true;
		String phone=mPhone.getText().toString();
		String code=mCkCode.getText().toString();
		if (TextUtils.isEmpty(phone)||!Util.isMobileNumber(phone)) {
			flag=false;
			mPhone.requestFocus();
			Util.showToast(mContext, R.string.error_phone);
		}else if(TextUtils.isEmpty(code)){
			Util.showToast(mContext, R.string.error_valid_code_empty);
			mCkCode.requestFocus();
			flag= false;
		} else if (!TextUtils.isDigitsOnly(code) || code.length() != 6) {
			mCkCode.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_valid_code);
		}else if(TextUtils.isEmpty(mLoginUser.getSendId())){
			Util.showToast(mContext, R.string.error_valid_code_btn);
			flag= false;
		}
		return flag;
	}

	// 保存第一次数据
	private void onFirstSubmit() {
		mLoginUser.setPhone(mPhone.getText().toString());
		mLoginUser.setValidCode(mCkCode.getText().toString());
	}

	// 提交之前的验证
	private boolean checkBeforSubmit() {
		boolean flag = true;
		String pwd = mNewPwd.getText().toString();
		String rePwd = mReNewPwd.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			mNewPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_empty);
		} else if (pwd.length() < 6 || pwd.length() > 32) {
			mNewPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_length);
		} else if (TextUtils.isEmpty(rePwd) || !rePwd.equals(pwd)) {
			mReNewPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_reinput);
		}
		return flag;
	}

	// 提交
	private void onSetPwdSubmit() {
		mLoginUser.setPassword(mNewPwd.getText().toString());
		mIUser.getBackPwd(mLoginUser,new CallBackListener() {
					@Override
					public void onResponseOK() {
						finish();
					}
					@Override
					public void onResponseErro(int erroid) {
						// The new password view stays: OK sends it again.
						mSubmitBtn.setTag("setPwd");
					}
				},TAG);
	}
	/**
	 * 显示设置新密码模块视图
	 * 
	 * @param visible
	 *            true-设置密码视图 false-获取验证码视图
	 */
	private void showSetPwdView(boolean visible) {

		mNewPwd.setVisibility(visible ? View.VISIBLE : View.GONE);
		mReNewPwd.setVisibility(visible ? View.VISIBLE : View.GONE);
		mPhone.setVisibility(visible?View.GONE:View.VISIBLE);
		mGetCkCodeView.setVisibility(visible ? View.GONE : View.VISIBLE);
		// Stage two hides the phone field, and onBackPressed uses that visibility to tell the two
		// stages apart.
		mSubmitBtn.setText(visible ? R.string.ok : R.string.btn_next);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer and stops the countdown so neither outlives the screen.
		getContentResolver().unregisterContentObserver(mSmsContent);
		mTimer.cancel();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}

	@Override
	public void onBackPressed() {
		// In stage two, back returns to stage one with the typed phone number and code kept, and
		// only stage one really leaves the screen.
		if (mPhone.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else {
			showSetPwdView(false);
			mSubmitBtn.setTag("getCkCode");
		}
	}
}
