/*
 * Builds a menu screen that shows the app version and routes taps on four rows. The rows lead to a
 * user-agreement web page, a version screen, an about screen, or a phone call. The fragment itself
 * is the click listener, and onClick picks an Intent by the tapped view's id.
 */
package com.beltalin.p2p.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.more.AboutUsActivity;
import com.beltalin.p2p.more.VersionActivity;
import com.beltalin.p2p.util.Util;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private TextView appv;

	@Override
	public String initContent() {
		return "MoreFragment";
	}

	@Override
	public int layoutId() {
		return R.layout.fragment_layout_more;
	}

	@Override
	public void initLayout(View v) {
		appv = (TextView) v.findViewById(R.id.appv);
		// If reading the version name fails, the error is printed and the text keeps its layout
		// value.
		try {
			appv.setText(Util.getVersionName(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		v.findViewById(R.id.ageLayout).setOnClickListener(this);
		v.findViewById(R.id.versionLayout).setOnClickListener(this);
		v.findViewById(R.id.about_us_view).setOnClickListener(this);
		v.findViewById(R.id.custom_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ageLayout:
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("extra_web_title", R.string.web_title_useragreement);
			intent.putExtra("extra_web_url", "http://www.lender.example/visitor/protocol");
			break;
		case R.id.versionLayout:
			intent = new Intent(getActivity(), VersionActivity.class);
			break;
		case R.id.about_us_view:
			intent = new Intent(getActivity(), AboutUsActivity.class);
			break;
		case R.id.custom_view:
			// ACTION_CALL places the call directly rather than opening the dialer, and Android
			// requires the CALL_PHONE permission for that.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
			break;
		}
		// Any id other than the four registered leaves intent null, so nothing is started.
		if (intent != null) {
			startActivity(intent);
		}
	}

}
