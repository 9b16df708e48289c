/*
 * Checks a drawn gesture against the one stored for the current user, either as an unlock or, when
 * EXTRA_RESET_GESTURE is true, as the check before drawing a new one. onCreate reads the reset
 * flag and the user name, then setUpViews builds a GestureContentView that compares each drawing
 * with the stored code and reports through a callback. Success opens EditGestureActivity in reset
 * mode and then finishes. A fifth failure clears the user's gesture data, logs out and broadcasts
 * ACTION_RELOGIN. A screen-off receiver is registered in onCreate and unregistered in onDestroy;
 * its flag helps decide in onBackPressed whether to broadcast ACTION_EXIT.
 */
package com.beltalin.p2p.userinfo.set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.LoginActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.P2PTabHome;
import com.beltalin.p2p.R;
import com.beltalin.p2p.ScreenReceiver;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.SharePreferenceUtil;
import com.beltalin.p2p.util.Util;
import com.beltalin.p2p.widget.GestureContentView;
import com.beltalin.p2p.widget.GestureDrawline;
import com.beltalin.p2p.widget.LockIndicator;

public class VerifyGestureActivity extends Activity implements View.OnClickListener {
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
    private LockIndicator mLockIndicator;
    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private TextView mTextForget;
    private TextView mTextOther;
    /**
     * Reset mode changes the prompt text, hides the other-account link, and sends a successful
     * check on to EditGestureActivity.
     */
    private boolean mIsReset = false;
    /**
     * Set only by mReceiver and never cleared while this screen lives.
     */
    private boolean mIsScreenOff = false;
    private String mUserName;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to unlock mode when the extra is missing.
            mIsReset = intent.getBooleanExtra(Constants.EXTRA_RESET_GESTURE, false);
        }
        // The user name is added to the end of every gesture preference key, so each user's
        // gesture is stored separately; a current user must exist here.
        mUserName = P2PApplication.getInstance().getCurrentUser().getUserName();
        mContext = this;
        setUpViews();
        setUpListeners();
        //监听screen off
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
    }

    private void setUpViews() {
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.setup_gesture_code);
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mTextTip.setText(mIsReset ? R.string.input_old_gesture_pwd : R.string.set_gesture_pattern);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        mTextOther = (TextView) findViewById(R.id.text_other_account);
        mTextOther.setVisibility(mIsReset ? View.GONE : View.VISIBLE);
        // Reads the key PREF_GESTURE_PWD followed by the user name; a missing entry becomes "", so
        // the comparison still gets a non-null code.
        String verifyPwd = (String) SharePreferenceUtil.getCachedRuntimeData(P2PApplication.getInstance()
                     .getSharedPreferences(), Constants.PREF_GESTURE_PWD + mUserName);
        if (verifyPwd == null) {
            verifyPwd = "";
        }
		mGestureContentView = new GestureContentView(this, true, verifyPwd ,new GestureDrawline.GestureCallBack() {
				// The failure count lives in this callback object, so it starts at 0 for each
				// screen and goes back to 0 after the fifth failure.
				private int mCount = 0;
				@Override
				public void onGestureCodeInput(String inputCode) {
					updateCodeList(inputCode);
				}

				@Override
				public void checkedSuccess() {
					mGestureContentView.clearDrawlineState(0L);
					// An empty path clears the lock indicator.
					updateCodeList("");
					// The editor is started before finish, so in reset mode the user goes straight
					// on to draw a new gesture.
					if (mIsReset) {
						Intent intent = new Intent(VerifyGestureActivity.this, EditGestureActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.left_enter, 0);
					}
					Toast.makeText(VerifyGestureActivity.this, "密码正确", 1000).show();
					finish();
				}

				@Override
				public void checkedFail() {
					// The count is raised before the message is built, so the first failure shows
					// 4 chances left and the fifth shows 0.
					mCount++;
					mGestureContentView.clearDrawlineState(1300L);
					mTextTip.setVisibility(View.VISIBLE);
					// 手势密码最多可输错5次
					mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>"
					        + "密码错误，"
					        + ("您还有" + String.valueOf(5 - mCount) + "次机会")
					        + "</font>"));
					Animation shakeAnimation = AnimationUtils.loadAnimation(VerifyGestureActivity.this,
					         R.anim.shake);
					mTextTip.startAnimation(shakeAnimation);
					// On the fifth failure the count is reset and loginToReSetGesture clears the
					// stored gesture, logs out and closes this screen.
					if (mCount == 5) {
						mCount = 0;
						Util.showToast(mContext, R.string.error_gesture_pwd_last);
						loginToReSetGesture();
					}
				}
			});
		mGestureContentView.setParentView(mGestureContainer);
     }

    @Override
    protected void onResume() {
        super.onResume();
        // ScreenReceiver.isCurrentApp is set true only in reset mode; onBackPressed may set it
        // false again.
        if (mIsReset) {
            ScreenReceiver.isCurrentApp = true;
        }
    }

    private void setUpListeners() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        mTextForget.setOnClickListener(this);
        mTextOther.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.text_forget_gesture:
                loginToReSetGesture();
                break;

            case R.id.text_other_account:
                // Logs out and opens the login screen with P2PTabHome's class name as
                // FROM_ACTIVITY, then closes this screen.
                P2PApplication.getInstance().logout();
                Intent intent =  new Intent(this, LoginActivity.class);
                intent.putExtra(Constants.FROM_ACTIVITY, P2PTabHome.class.getName());
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     *  清除手势密码并退出登录，通知重新登录
     */
    private void loginToReSetGesture() {
        //重置
        SharePreferenceUtil.putCachedRuntimeData(P2PApplication.getInstance()
                     .getSharedPreferences(), Constants.PREF_GESTURE_PWD + mUserName, "");
        // Together with the line above, this empties the user's stored gesture and its user-name
        // entry and sets the gesture switch to false. All three keys end with the user name, as in
        // setUpViews.
        SharePreferenceUtil.putCachedRuntimeData(P2PApplication.getInstance()
                 .getSharedPreferences(), Constants.PREF_GESTURE_USERNAME + mUserName, "");
        SharePreferenceUtil.putCachedRuntimeData(P2PApplication.getInstance()
                 .getSharedPreferences(), Constants.PREF_GESTURE + mUserName, false);
        //退出登录
        P2PApplication.getInstance().logout();
        Intent intent =  new Intent();
        intent.setAction(Constants.ACTION_RELOGIN);
        // This is the same relogin action that JSONApi sends when the token has expired.
        P2PApplication.sendLocalBroadcast(intent);
        finish();
    }

    private void updateCodeList(String inputCode) {
        mLockIndicator.setPath(inputCode);
    }

    @Override
    public void onBackPressed() {
        // ACTION_EXIT goes out in unlock mode, or in reset mode once the screen has gone off, as
        // seen by this screen or by ScreenReceiver. In reset mode with the screen never off, back
        // only closes this screen.
        if (mIsScreenOff || (!mIsReset) || ScreenReceiver.screenOff) {
            ScreenReceiver.isCurrentApp = false;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Constants.ACTION_EXIT);
            P2PApplication.sendLocalBroadcast(sendIntent);
        }
        finish();
    }

    /**
     * Registered only for ACTION_SCREEN_OFF, so any broadcast it receives means the screen went
     * off.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsScreenOff = true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; leaving it out would leak the
        // receiver.
        unregisterReceiver(mReceiver);
    }
}
