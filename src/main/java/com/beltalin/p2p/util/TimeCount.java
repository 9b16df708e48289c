/*
 * A countdown that locks the button for resending a verification code. Each tick shows the seconds
 * left, makes the button unclickable and turns it gray; onFinish restores the resend text,
 * clickability and blue background. The caller must call start.
 */
package com.beltalin.p2p.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.beltalin.p2p.R;

/*
 * 描述：发送验证码倒计时函数
 */
public class TimeCount extends CountDownTimer{

	private Context mContext;
	private TextView mBtn;
	
	public TimeCount(long millisInFuture, long countDownInterval,final Context context, TextView btn) {
		super(millisInFuture, countDownInterval);
		this.mContext = context;
		this.mBtn = btn;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops partial seconds, so 59,500 ms left shows 59.
		mBtn.setText(mContext.getString(R.string.after_time_to_reget, millisUntilFinished/1000));
		mBtn.setClickable(false);
        mBtn.setBackgroundColor(mContext.getResources().getColor(R.color.gray_btn));
	}

	@Override
	public void onFinish() {
        mBtn.setText(R.string.reget_ck_code);
        mBtn.setClickable(true);
        mBtn.setBackgroundColor(mContext.getResources().getColor(R.color.blue_color));
	}

}
