package util;

import android.app.Activity;
import android.app.Dialog;

import com.beltalin.p2p.util.DialogAPI;

/**
 * The other version's name for the program's loading dialog (DialogAPI): show puts it up, and
 * hideDialog (inherited) takes it down; Back in it cancels the requests of the tag.
 */
public abstract class LoadingDialog extends DialogAPI {

	/**
	 * The dialog show put up last.
	 */
	public static Dialog dialog;

	public static void show(Activity activity, String tag, String message) {
		dialog = showProgressDialog(activity, tag, message);
	}
}
