package util;

import android.content.Context;
import android.widget.TextView;

import com.beltalin.p2p.util.TimeCount;

/**
 * The other version's name for the program's code countdown (TimeCount): while it runs the "get
 * code" button shows the seconds left and takes no clicks; at the end it offers a resend.
 */
public class CodeCountDownTimer extends TimeCount {

	public CodeCountDownTimer(long millisInFuture, long countDownInterval, Context context, TextView button) {
		super(millisInFuture, countDownInterval, context, button);
	}
}
