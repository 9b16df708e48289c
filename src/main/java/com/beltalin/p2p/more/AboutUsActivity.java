/*
 * Shows the about screen from its layout, with the title bar text set from a resource.
 */
package com.beltalin.p2p.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.about_us);
	}

	/**
	 * Only back_btn registers this listener, so every click closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
