/*
 * A content observer whose onChange re-queries the SMS inbox on each notification. It takes only
 * the newest message from the given sender and copies its first standalone run of exactly six
 * digits into the code field.
 */
package com.beltalin.p2p.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox and fills the newest 6-digit code from the given sender into the code
 * field.
 */
public class SmsContent extends ContentObserver {
	private Activity mActivity;
	private EditText mCodeView;
	private String mAddress;

	public SmsContent(Activity activity, Handler handler, EditText codeView, String address) {
		super(handler);
		mActivity = activity;
		mCodeView = codeView;
		mAddress = address;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, "address=?", new String[] { mAddress }, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// The lookarounds reject six digits inside a longer number: "code 1234567" yields
				// nothing, while "code 123456." yields 123456.
				Matcher matcher = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(cursor.getString(0));
				if (matcher.find()) {
					mCodeView.setText(matcher.group());
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
