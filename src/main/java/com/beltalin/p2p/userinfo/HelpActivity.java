/*
 * Shows the bank card help page, with a back button and a call button that phones the service
 * number from a string resource.
 */
package com.beltalin.p2p.userinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;

/**
 * Bank card help; call dials the service phone.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.bank_card_help_title);
		// Both buttons share this one listener, and onClick tells them apart by view id.
		findViewById(R.id.call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.call:
				// ACTION_CALL places the call directly rather than opening the dialer. Android
				// only allows this with the CALL_PHONE permission.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.bank_card_service_phone))));
				break;
		}
	}
}
