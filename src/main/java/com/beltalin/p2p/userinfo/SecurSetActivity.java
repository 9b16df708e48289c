/*
 * Security settings screen. onCreate sets the title and routes clicks on five views to this
 * activity, and onClick dispatches by view id. A click either closes the screen, opens one of
 * three password screens, or logs out.
 */
package com.beltalin.p2p.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.P2PTabHome;
import com.beltalin.p2p.R;
import com.beltalin.p2p.userinfo.set.GesturePwdActivity;
import com.beltalin.p2p.userinfo.set.ReSetPwdActivity;
import com.beltalin.p2p.userinfo.set.SetTradePwdActivity;

/**
 * 安全设置: login password, gesture lock, trade password and log out.
 */
public class SecurSetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secur_set);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.secur_set);
		// All five views share this one listener, so each id registered here needs a matching case
		// in onClick; an id without one does nothing.
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.set_login_pwd).setOnClickListener(this);
		findViewById(R.id.edit_gesture).setOnClickListener(this);
		findViewById(R.id.set_trade_pwd).setOnClickListener(this);
		findViewById(R.id.logout_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.set_login_pwd:
				startActivity(new Intent(this, ReSetPwdActivity.class));
				break;
			case R.id.edit_gesture:
				startActivity(new Intent(this, GesturePwdActivity.class));
				break;
			case R.id.set_trade_pwd:
				startActivity(new Intent(this, SetTradePwdActivity.class));
				break;
			case R.id.logout_btn:
				// The session is cleared first. CLEAR_TOP then brings a running home tab screen
				// forward and closes the screens above it, so Back cannot return into settings.
				P2PApplication.getInstance().logout();
				Intent intent = new Intent(this, P2PTabHome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
		}
	}
}
