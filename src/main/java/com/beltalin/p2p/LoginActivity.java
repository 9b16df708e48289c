/*
 * Login screen that sends the name and password to UserImpl.login and then returns the user to the
 * screen named by the from_activity extra. That name is turned into a class with Class.forName and
 * started. Two names are handled differently: the loan detail screen is finished back to, and the
 * user tab maps to P2PTabHome. Requests and the progress dialog share TAG, so onDestroy can cancel
 * any still pending. Pressing back twice within two seconds broadcasts action_exit, closing every
 * listening screen.
 */
package com.beltalin.p2p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.fragment.UserFragment;
import com.beltalin.p2p.invest.InvestDetailActivity;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.userinfo.set.ForgetPwdActivity;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.SharePreferenceUtil;
import com.beltalin.p2p.util.Util;

public class LoginActivity extends Activity implements View.OnClickListener {
	private final static String TAG = LoginActivity.class.getSimpleName();
	private EditText mName;
	private EditText mPwd;
	private IUser mIUser;
	/**
	 * Class name of the screen that opened login; when it is null, onBack does nothing and a
	 * successful login leaves the user on this screen.
	 */
	private String mLoginFrom;
	private Context mContext;
	/**
	 * Time of the last warning back press in milliseconds; starting at 0 makes the first press
	 * only warn.
	 */
	private long exitTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIUser = new UserImpl();
		Intent intent = getIntent();
		if(intent != null){
			mLoginFrom = intent.getStringExtra("from_activity");
		}
		// The other version's loan detail is returned to as the program's is: it is still open below.
		if (com.beltalin.p2p.v2.invest.InvestDetailActivity.class.getName().equals(mLoginFrom)) mLoginFrom = InvestDetailActivity.class.getName();
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView(){
		this.findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView)this.findViewById(R.id.bar_title)).setText(R.string.login_title);
		mName = (EditText) this.findViewById(R.id.name);
		mPwd = (EditText) this.findViewById(R.id.pwd);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forget_pwd).setOnClickListener(this);
		findViewById(R.id.new_user).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Not a BaseActivity, so no SCREEN_ON broadcast is sent here; the screen only marks the
		// app as current.
		ScreenReceiver.isCurrentApp = true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_btn:
			onBack();
			break;
		case R.id.forget_pwd:
			intent =  new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("extra_reset_pwd", "login_pwd");
			break;
		case R.id.login_btn:
			if(checkBeforSubmit())
				onLogin();
			break;
		case R.id.new_user:
			intent =  new Intent(this, RegisterActivity.class);
			break;
		default:
			break;
		}
		if (intent!=null) {
			startActivity(intent);
			overridePendingTransition(R.anim.left_enter, 0);
		}
	}

	private boolean checkBeforSubmit() {
		boolean flag = true;
		String nameStr = mName.getText().toString();
		String pwdStr = mPwd.getText().toString();
		// Both fields are checked even after the first fails: with both empty, two toasts show and
		// focus ends on the password field.
		if (TextUtils.isEmpty(nameStr)) {
			mName.requestFocus();
			flag = false;
			Util.showToast(this.mContext, R.string.error_name_empty);
		}
		if (TextUtils.isEmpty(pwdStr)) {
			mPwd.requestFocus();
			flag = false;
			Util.showToast(this.mContext, R.string.error_pwd_empty);
		}
		return flag;
	}

	private void onLogin() {
		DialogAPI.showProgressDialog(LoginActivity.this, TAG, "");
		mIUser.login(mName.getText().toString(), mPwd.getText().toString(), new CallBackListener() {

			@Override
			public void onResponseOK() {
				DialogAPI.hideDialog();
				if(mLoginFrom != null){
					// The loan detail screen is still open below login, so finishing is enough to
					// return to it.
					if(mLoginFrom.equals(InvestDetailActivity.class.getName())){
						finish();
					}else {
						// UserFragment is a fragment and cannot be started as an activity, so its
						// host P2PTabHome opens instead.
						if(mLoginFrom.equals(UserFragment.class.getName()))
							mLoginFrom = P2PTabHome.class.getName();
						Intent intent = new Intent();
						try {
							// An unknown class name only prints the exception; login still
							// finishes below without opening another screen.
							intent.setClass(LoginActivity.this.mContext, Class.forName(mLoginFrom));
							startActivity(intent);
							overridePendingTransition(R.anim.left_enter, 0);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					boolean noGestureSet = true;
					// The key is built from the typed name, so each user has their own gesture
					// entry: a stored string of four or more characters counts as a set gesture
					// and suppresses the success toast.
					Object storedGesture = SharePreferenceUtil.getCachedRuntimeData(P2PApplication.getInstance().getSharedPreferences(), "pref_gesture_pwd_"+LoginActivity.this.mName.getText().toString());
					if(storedGesture!=null){
						String pwd_str = (String)storedGesture;
						if(pwd_str.length() >= 4){
							noGestureSet = false;
						}
					}
					if(noGestureSet)
						Util.showToast(LoginActivity.this.mContext, R.string.succ_login);
					finish();
				}
			}

			@Override
			public void onResponseErro(int erroid) {
				// On failure only the dialog closes; the typed fields stay for another try.
				DialogAPI.hideDialog();
			}

		}, TAG);
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including those from onBack and the success path, uses the right_exit
		// animation.
		overridePendingTransition(0,R.anim.right_exit);
	}

	private void onBack(){
		// Same routing as a successful login, without the gesture check or toast; with mLoginFrom
		// null the button does nothing.
		if(mLoginFrom != null){
			if(mLoginFrom.equals(InvestDetailActivity.class.getName())){
				finish();
			}else {
				if(mLoginFrom.equals(UserFragment.class.getName()))
					mLoginFrom = P2PTabHome.class.getName();
				Intent intent = new Intent();
				try {
					intent.setClass(mContext, Class.forName(mLoginFrom));
					startActivity(intent);
					overridePendingTransition(R.anim.left_enter, 0);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		// Example: a first press at 10000 ms warns and records the time; a second press at 11500
		// ms is within 2000 ms and exits, while one at 12500 ms only warns again.
		if ((System.currentTimeMillis() - exitTime) > 2000) 
		{
			Toast.makeText(this, getString(R.string.exitmsg), 2000).show();
			exitTime = System.currentTimeMillis();
			ScreenReceiver.isCurrentApp = false;
		}else{
			Intent i = new Intent();
			i.setAction("action_exit");
			P2PApplication.sendLocalBroadcast(i);
			finish();
		}
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests queued under TAG, such as a login still in flight.
		P2PApplication.getInstance().cancelPendingRequests(TAG);
	}
}
