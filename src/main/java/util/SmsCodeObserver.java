package util;

import android.app.Activity;
import android.os.Handler;
import android.widget.EditText;

import com.beltalin.p2p.util.SmsContent;

/**
 * The other version's name for the program's SMS watcher (SmsContent): the newest 6-digit code
 * from the sender is filled into the code field.
 */
public class SmsCodeObserver extends SmsContent {

	public SmsCodeObserver(Activity activity, Handler handler, EditText codeView, String sender) {
		super(activity, handler, codeView, sender);
	}
}
