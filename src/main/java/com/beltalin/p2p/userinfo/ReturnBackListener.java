package com.beltalin.p2p.userinfo;

import android.app.Activity;
import android.view.View;

/**
 * A back button in the title bar: closes its screen.
 */
public class ReturnBackListener implements View.OnClickListener {
	private final Activity activity;

	public ReturnBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
