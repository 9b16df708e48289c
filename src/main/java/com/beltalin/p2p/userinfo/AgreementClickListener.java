/*
 * Opens the agreement page in WebActivity when its view is clicked.
 */
package com.beltalin.p2p.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.util.Constants;

/**
 * Opens the loan agreement, the page the program's loan detail links to, in WebActivity.
 */
public class AgreementClickListener implements View.OnClickListener {
	private final Activity activity;

	public AgreementClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WebActivity.class);
		// Sent as a resource id because WebActivity reads the title with getIntExtra.
		intent.putExtra(Constants.EXTRA_WEB_TITLE, R.string.web_title_loanagreement);
		intent.putExtra(Constants.EXTRA_WEB_URL, "http://www.lender.example/loaninfo/contract?id=8");
		// Started from the activity given to the constructor, so the page opens on top of that
		// screen.
		activity.startActivity(intent);
	}
}
