/*
 * Runs one of two verification forms, picked by the "extra_authen" intent extra: identity, which
 * takes an ID number and a real name, or phone binding, which takes a phone number and an SMS
 * code. initData reads the extra, finishes at once if it is missing, and calls showAuthenPhone to
 * toggle which fields are visible. onClick then sends the submit button to the matching check
 * method and request method. The phone flow depends on a send id kept on the current user:
 * onGetCkCode stores it when the code request succeeds, onReGetCkCode reuses it, and
 * checkPhoneInfo refuses to submit without it. After a phone binding succeeds, a user whose
 * authStatus is 0 is moved into the identity form instead of leaving.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.SmsContent;
import com.beltalin.p2p.util.TimeCount;
import com.beltalin.p2p.util.Util;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * 实名认证 / 手机认证页面
 */
public class AuthenActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AuthenActivity.class.getSimpleName();

	private Context mContext;

	// 页面核心标题
	private TextView mTitle;

	// 认证用户名提示
	private View mAuthenNameHint;

	// 认证身份
	private EditText mIdenNum;
	private EditText mName;

	// 认证手机
	private EditText mPhone;
	private View mGetCkCodeView;
	private EditText mCkCode;
	private TextView mCkCodeBtn;
	private SmsContent mSmsContent;
	private TimeCount mTimer;

	// 勾选框
	private View mAgreementView;
	private TextView bankmark;
	private CheckBox bankAgreement;

	// 提交按钮
	private View mSubmitBtn;

	// 控制执行网络
	private User mUser;
	private IUser mIUser;

	/**
	 * Only "authen_identity" and "authen_phone" are acted on. Any other non-empty value leaves the
	 * layout's default visibility, and submit then does nothing.
	 */
	private String mAuthenStr;// 标识认证的类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authen);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.bar_title);

		mAuthenNameHint = findViewById(R.id.authen_identi_hint);
		mIdenNum = (EditText) findViewById(R.id.identity);
		mName = (EditText) findViewById(R.id.name);

		mPhone = (EditText) findViewById(R.id.phone);
		mGetCkCodeView = findViewById(R.id.get_ck_code_view);
		mCkCode = (EditText) findViewById(R.id.ck_code);
		mCkCodeBtn = (TextView) findViewById(R.id.get_ck_code_btn);
		mCkCodeBtn.setOnClickListener(this);
		// Starts unclickable. Only the phone TextWatcher makes it clickable, and only once the
		// text passes Util.isMobileNumber.
		mCkCodeBtn.setClickable(false);

		mAgreementView = findViewById(R.id.agreement_view);

		bankmark = (TextView) findViewById(R.id.bankmark);
		bankmark.setOnClickListener(this);
		final HtmlParser parser = new HtmlParser(null);
		final Spannable spannable = parser.parseText(getString(R.string.bank_card_add_info5));
		bankmark.setText(spannable);

		bankAgreement = (CheckBox) findViewById(R.id.bankAgreement);
		bankAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Looks the button up by id because mSubmitBtn is not yet assigned when the
				// listener is attached. Unticking the agreement disables submit.
				findViewById(R.id.submit_btn).setEnabled(isChecked);
			}
		});
		// The listener is already attached, so any state change made here is mirrored on the
		// submit button.
		bankAgreement.setChecked(true);

		mSubmitBtn = findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(this);
	}

	private void initData() {
		Intent i = getIntent();
		if (i != null) {
			mAuthenStr = i.getStringExtra("extra_authen");
		} else {
			mAuthenStr = null;
		}

		// With no mode there is nothing to show. The method returns before the timer, the SMS
		// observer and mUser are set up.
		if (TextUtils.isEmpty(mAuthenStr)) {
			finish();
			return;
		}

		// 初始化
		if (mAuthenStr.equals("authen_identity")) {
			showAuthenPhone(false);
		} else if (mAuthenStr.equals("authen_phone")) {
			showAuthenPhone(true);
		}

		mContext = this;
		// 初始化时间监听器
		mTimer = new TimeCount(60 * 1000, 1000, mContext, mCkCodeBtn);
		// 短信抓取实例类
		mSmsContent = new SmsContent(this, new Handler(), mCkCode, "10690000000000");
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContent);

		mIUser = new UserImpl();
		mUser = P2PApplication.getInstance().getCurrentUser();

		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();
				// Runs on every edit, so clearing the field or making it invalid turns the button
				// gray and unclickable again. For example, an empty string skips
				// Util.isMobileNumber and takes the gray branch.
				if (!TextUtils.isEmpty(phone) && Util.isMobileNumber(phone)) {
					mCkCodeBtn.setClickable(true);
					mCkCodeBtn.setBackgroundColor(
							mContext.getResources().getColor(R.color.blue_color));
				} else {
					mCkCodeBtn.setClickable(false);
					mCkCodeBtn.setBackgroundColor(
							mContext.getResources().getColor(R.color.gray_btn));
				}
			}
		});

		mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus leaves the field. It only shows a toast and blocks nothing.
				if (!hasFocus) {
					String phone = mPhone.getText().toString();
					if (TextUtils.isEmpty(phone)) {
						Util.showToast(mContext, R.string.error_phone_empty);
					} else if (!Util.isMobileNumber(phone)) {
						Util.showToast(mContext, R.string.error_phone);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData, so the observer does not outlive the activity.
		getContentResolver().unregisterContentObserver(mSmsContent);
		super.onDestroy();
	}

	/**
	 * 切换显示账号认证
	 * 
	 * @param show
	 */
	private void showAuthenPhone(boolean show) {
		mTitle.setText(show ? R.string.authen_phone
				: R.string.authen_identi);
		// onClick chooses the submit path from mAuthenStr, not from this tag.
		mSubmitBtn.setTag(show ? "authen_phone"
				: "authen_identity");

		mAuthenNameHint.setVisibility(show ? View.GONE : View.VISIBLE);

		mIdenNum.setVisibility(show ? View.GONE : View.VISIBLE);// identi
		mName.setVisibility(show ? View.GONE : View.VISIBLE);
		mAgreementView.setVisibility(show ? View.GONE : View.VISIBLE);

		mPhone.setVisibility(show ? View.VISIBLE : View.GONE);// phone
		mGetCkCodeView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.bankmark:
				Intent i = new Intent();
				i.setClass(this, WebActivity.class);
				i.putExtra("extra_web_title", R.string.web_title_managedagreement);
				i.putExtra("extra_web_url", "http://www.p2p-lender.example/account.html");
				startActivity(i);
				break;
			case R.id.submit_btn:
				if (mAuthenStr.equals("authen_identity")) {
					if (checkIdentityInfo()) {
						onAuthenIden();
					}
				} else if (mAuthenStr.equals("authen_phone")) {
					if (checkPhoneInfo()) {
						onAuthenPhone();
					}
				}
				break;
			case R.id.get_ck_code_btn:
				CharSequence label = mCkCodeBtn.getText();
				// A fresh request is sent when the label shows the initial text, or when the user
				// has no send id yet even if the label says resend. The resend label otherwise
				// reuses the stored send id. If the label matches neither string, no request is
				// sent, but the field is still cleared and the timer restarted.
				if (label.equals(mContext.getString(R.string.get_ck_code))
						|| (mUser != null && mUser.getSendId() == null)) {
					onGetCkCode();
				} else if (label.equals(mContext.getString(R.string.reget_ck_code))) {
					onReGetCkCode();
				}

				// Clears any earlier code so it is not submitted against the new request.
				mCkCode.setText(null);

				mTimer.start();
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void onGetCkCode() {
		// Asks for a code for the typed phone, with type 1. On success it copies the send id from
		// mIUser's login user into mUser, and checkPhoneInfo requires that id later. Errors are
		// ignored here.
		mIUser.reqValidCode(mPhone.getText().toString(), 1, new CallBackListener() {

			@Override
			public void onResponseOK() {
				mUser.setSendId(mIUser.getLoginUser().getSendId());
				Util.showToast(mContext, R.string.succ_get_ckcode);
			}

			@Override
			public void onResponseErro(int erroid) {
			}
		}, TAG);
	}

	/**
	 * 重新获取验证码
	 */
	private void onReGetCkCode() {
		// Resending goes by the stored send id instead of the phone number.
		mIUser.reReqValidCode(mUser.getSendId(), new CallBackListener() {

			@Override
			public void onResponseOK() {
				Util.showToast(mContext, R.string.succ_get_ckcode);
			}

			@Override
			public void onResponseErro(int erroid) {
			}
		}, TAG);
	}

	/**
	 * 验证身份信息
	 * 
	 * @return
	 */
	private boolean checkIdentityInfo() {
		// The ID is checked before the name. Only the first failure is reported, and focus moves
		// to that field. The ID is trimmed before Util.isIdenNum, while the name is only checked
		// for emptiness.
		boolean flag = true;
		String num = mIdenNum.getText().toString().trim();
		String name = mName.getText().toString();

		if (TextUtils.isEmpty(num) || !Util.isIdenNum(num)) {
			mIdenNum.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_identi);
		} else if (TextUtils.isEmpty(name)) {
			mName.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_real_name);
		}

		return flag;
	}

	/**
	 * 验证手机信息
	 * 
	 * @return
	 */
	private boolean checkPhoneInfo() {
		// The code must be exactly six digits: "12345" fails on length and "12a456" fails on
		// digits. A send id must also exist, which means a code request has succeeded.
		boolean flag = true;
		String code = mCkCode.getText().toString();
		if (TextUtils.isEmpty(code)) {
			Util.showToast(mContext, R.string.error_valid_code_empty);
			mCkCode.requestFocus();
			flag = false;
		} else if (!TextUtils.isDigitsOnly(code) || code.length() != 6) {
			mCkCode.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_valid_code);
		} else if (TextUtils.isEmpty(mUser.getSendId())) {
			Util.showToast(mContext, R.string.error_valid_code_btn);
			flag = false;
		}

		return flag;
	}

	/**
	 * 认证身份
	 */
	private void onAuthenIden() {
		// Copies the form onto mUser before sending it. The ID is trimmed the same way it was when
		// checked.
		mUser.setName(mName.getText().toString());
		mUser.setIdcardNo(mIdenNum.getText().toString().trim());
		mIUser.authenIdentity(mUser, new CallBackListener() {
			@Override
			public void onResponseOK() {
				// 实名认证，更新用户信息
				mUser = P2PApplication.getInstance()
						.getCurrentUser();
				// authStatus 认证状态 (1成功 0失败)
				if (mUser.getAuthStatus() == 0) {
					// On a failed check the page stays open so the user can correct the entries.
					Toast.makeText(mContext, R.string.error_identi_not_pass, 3000)
							.show();
				} else {
					Toast.makeText(mContext, R.string.succ_authen_name, 3000)
							.show();
					finish();
				}
			}

			@Override
			public void onResponseErro(int erroid) {
			}
		}, TAG);
	}

	/**
	 * 绑定手机号
	 */
	private void onAuthenPhone() {
		// The phone number and code travel to bindPhoneNum on the user object.
		mUser.setPhone(mPhone.getText().toString());
		mUser.setValidCode(mCkCode.getText().toString());
		mIUser.bindPhoneNum(mUser, new CallBackListener() {

			@Override
			public void onResponseOK() {
				// 认证，更新用户信息
				mUser = P2PApplication.getInstance()
						.getCurrentUser();
				// Records phoneStatus 1 on the reloaded user and stores it back into the
				// application.
				mUser.setPhoneStatus(1);
				P2PApplication.getInstance()
						.setUser(mUser);// 登陆信息

				Toast.makeText(mContext, R.string.succ_authen_phone, 3000)
						.show();

				// Switching both mAuthenStr and the visible fields means the next submit runs the
				// identity checks.
				if (mUser.getAuthStatus() == 0) {
					mAuthenStr = "authen_identity";
					showAuthenPhone(false);
				} else {
					finish();
				}
			}

			@Override
			public void onResponseErro(int erroid) {
				mUser = P2PApplication.getInstance()
						.getCurrentUser();
				// On failure phoneStatus 0 is stored, so the application's user is not left marked
				// as bound.
				mUser.setPhoneStatus(0);
				P2PApplication.getInstance()
						.setUser(mUser);// 登陆信息
			}
		}, TAG);
	}
}
