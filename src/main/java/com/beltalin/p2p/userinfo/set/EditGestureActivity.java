/*
 * Lets the current user draw an unlock pattern twice and, once both drawings match, saves it in
 * the app's shared preferences under a key ending in the user name, then closes. Each drawing
 * arrives through the GestureContentView callback. mIsFirstInput and mFirstPassword carry the
 * first accepted drawing over to the second. The LockIndicator shows the first drawing as a
 * reference. A code shorter than 4 characters is rejected without moving to the next step.
 */
package com.beltalin.p2p.userinfo.set;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.util.SharePreferenceUtil;
import com.beltalin.p2p.widget.GestureContentView;
import com.beltalin.p2p.widget.GestureDrawline;
import com.beltalin.p2p.widget.LockIndicator;

public class EditGestureActivity extends Activity implements View.OnClickListener {
	private LockIndicator mLockIndicator;
	private TextView mTextTip;
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	/**
	 * Stays true until the first accepted drawing and is never set back, so after a mismatch the
	 * user keeps redrawing against the same mFirstPassword.
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;
	private String mUserName;
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		mUserName = P2PApplication.getInstance().getCurrentUser().getUserName();
		setUpViews();
		setUpListeners();
	}

	private void setUpViews() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.setup_gesture_code);
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		//初始化一个显示各个点的viewGroup
		 mGestureContentView = new GestureContentView(this,false,"",new GestureDrawline.GestureCallBack() {
		 		@Override
		 		public void onGestureCodeInput(String inputCode) {
		 			// A rejected code returns before mIsFirstInput is cleared, so a short first
		 			// drawing still counts as a first attempt.
		 			if (!isInputPassValidate(inputCode)) {
		 				mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>最少连接4个点, 请重新输入</font>"));
		 				mGestureContentView.clearDrawlineState(0L);
		 				return;
		 			}
		 			if (mIsFirstInput) {
		 				mFirstPassword = inputCode;
		 				mTextTip.setText(R.string.reset_gesture_pwd);
		 				// Shows the accepted first pattern in the small indicator so the user can
		 				// copy it.
		 				updateCodeList(inputCode);
		 				mGestureContentView.clearDrawlineState(0L);
		 			} else {
		 				if (inputCode.equals(mFirstPassword)) {
		 					SharedPreferences mPref = P2PApplication.getInstance().getSharedPreferences();
		 					// Stores the pattern under "pref_gesture_pwd_" plus the user name.
		 					// GesturePwdActivity reads that key in onResume to choose between
		 					// "set" and "modify".
		 					SharePreferenceUtil.putCachedRuntimeData(mPref,"pref_gesture_pwd_"+mUserName, inputCode);
		 					SharePreferenceUtil.putCachedRuntimeData(mPref,"pref_gesture_username"+mUserName, P2PApplication.getInstance().getCurrentUser().getUserName());
		 					Toast.makeText(EditGestureActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
		 					mGestureContentView.clearDrawlineState(0L);
		 					EditGestureActivity.this.finish();
		 				} else {
		 					mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
		 					// 左右移动动画
		 					Animation shakeAnimation = AnimationUtils.loadAnimation(EditGestureActivity.this, R.anim.shake);
		 					mTextTip.startAnimation(shakeAnimation);
		 					// 保持绘制的线，1.3秒后清除
		 					mGestureContentView.clearDrawlineState(1300L);
		 				}
		 			}
		 			mIsFirstInput = false;
		 		}
		 		@Override
		 		public void checkedSuccess() {}
		 		@Override
		 		public void checkedFail() {}
		 });
		 
		 mGestureContentView.setParentView(mGestureContainer);
		 // An empty path clears the indicator before any drawing exists.
		 updateCodeList("");
	}

	private void setUpListeners() {
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	private void updateCodeList(String inputCode) {
		//更新选择的图案
		mLockIndicator.setPath(inputCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_btn://返回
			finish();
			break;
		default:
			break;
		}
	}
	private boolean isInputPassValidate(String inputPassword){
		// Accepts any code of 4 or more characters, e.g. a 3-character code returns false and a
		// 4-character one returns true.
		if (inputPassword.length() >= 4) {
			 return true;        
		}
		return false;
	}
}
