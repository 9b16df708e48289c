/*
 * Settings screen that turns the gesture lock on or off for the current user and opens the screen
 * to set or change the pattern. The switch state is stored as a Boolean under "pref_gesture_" plus
 * the user name and controls whether the edit row and its dividers are shown. onResume checks
 * whether a pattern is stored and tags the edit row "set" or "modify". A click on the row then
 * opens EditGestureActivity, or VerifyGestureActivity with the reset extra.
 */
package com.beltalin.p2p.userinfo.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.util.SharePreferenceUtil;
import com.beltalin.p2p.widget.OnChangedListener;
import com.beltalin.p2p.widget.SlipButton;

import java.io.Serializable;

/**
 * 手势密码设置页面
 */
public class GesturePwdActivity extends BaseActivity implements View.OnClickListener{
	private SlipButton mSlipButton;//是否开启手势密码
	private TextView mSetGesture;//“重置手势密码”或者“设置手势密码”
	private View mEditGesture,mDivider,mDivider1;
	private String mUserName;
	private SharedPreferences mPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_pwd);
		mPref=P2PApplication.getInstance().getSharedPreferences();
		mUserName=P2PApplication.getInstance().getCurrentUser().getUserName();
		initView();
	}
	private void initView(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.bar_title)).setText(R.string.gesture_set);
		mSlipButton=(SlipButton) findViewById(R.id.slipButton);
		// Each toggle shows or hides the edit row and dividers and saves the new state at once.
		mSlipButton.setOnChangeListener(new OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					mEditGesture.setVisibility(View.VISIBLE);
				}else{
					mEditGesture.setVisibility(View.GONE);
				}
				mDivider.setVisibility(CheckState?View.VISIBLE:View.GONE);
				mDivider1.setVisibility(CheckState?View.VISIBLE:View.GONE);
				SharePreferenceUtil.putCachedRuntimeData(mPref,"pref_gesture_"+mUserName, CheckState);
			}
		});
		Serializable gestureFlag= SharePreferenceUtil.getCachedRuntimeData(mPref,"pref_gesture_"+mUserName) ;
		Serializable usernameTemp = SharePreferenceUtil.getCachedRuntimeData(mPref,"pref_gesture_username"+mUserName);
		if(usernameTemp!=null && !TextUtils.isEmpty((String)usernameTemp) && ((String)usernameTemp).equals(P2PApplication.getInstance().getCurrentUser().getUserName())){
			
		}
		// A stored flag is restored as it is. Without one, the lock starts off and all three
		// per-user keys are written with off or empty values.
		if(gestureFlag!=null){
			boolean isOpen=(Boolean) gestureFlag;
			mSlipButton.setNowChoose(isOpen);
		}else{
			mSlipButton.setNowChoose(false);
			SharePreferenceUtil.putCachedRuntimeData(mPref,"pref_gesture_"+mUserName, false);
			SharePreferenceUtil.putCachedRuntimeData(mPref,"pref_gesture_pwd_"+mUserName, "");
			SharePreferenceUtil.putCachedRuntimeData(mPref,"pref_gesture_username"+mUserName, "");
		}
		mSetGesture=(TextView) findViewById(R.id.set_gesture);
		mEditGesture=findViewById(R.id.edit_gesture);
		mEditGesture.setOnClickListener(this);
		// The edit row and dividers take their starting visibility from the switch state restored
		// above.
		mEditGesture.setVisibility(mSlipButton.isNowChoose()?View.VISIBLE:View.GONE);
		mDivider=findViewById(R.id.divider);
		mDivider1=findViewById(R.id.divider1);
		mDivider.setVisibility(mSlipButton.isNowChoose()?View.VISIBLE:View.GONE);
		mDivider1.setVisibility(mSlipButton.isNowChoose()?View.VISIBLE:View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.edit_gesture:
			String tag=(String) mEditGesture.getTag();
			// The tag is null until onResume sets it, and TextUtils.isEmpty treats null as empty,
			// so an early click does nothing.
			if(!TextUtils.isEmpty(tag)){
				Intent intent = null;
				if(tag.equals("set")){
					intent=new Intent(this,EditGestureActivity.class);
				}else if(tag.equals("modify")){
					intent=new Intent(this,VerifyGestureActivity.class);
					// The verify screen is told this is a reset, so the old pattern is checked
					// before a new one is set.
					intent.putExtra("extra_reset_gesture", true);
				}
				if(intent!=null){
					startActivity(intent);
					overridePendingTransition(R.anim.left_enter, 0);
				}
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after returning from EditGestureActivity, so the label changes to "modify" as
		// soon as a pattern has been saved. A missing key gives null, which counts as empty and
		// yields "set".
		String gestureStr = (String) SharePreferenceUtil.getCachedRuntimeData(mPref,"pref_gesture_pwd_"+mUserName);
		if(TextUtils.isEmpty(gestureStr)||gestureStr==""){
			mSetGesture.setText(R.string.set_gesture_pwd);
			mEditGesture.setTag("set");
		}else{
			mSetGesture.setText(R.string.edit_gesture_pwd);
			mEditGesture.setTag("modify");
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.right_exit);
	}
	
}
