package com.beltalin.p2p;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beltalin.p2p.util.Constants;

/**
 * Shows a web page: the title comes as a string resource id in extra_web_title, the address in
 * extra_web_url. Links open in the same view; back goes back through its history.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.back_btn).setOnClickListener(this);
		int title = getIntent().getIntExtra(Constants.EXTRA_WEB_TITLE, 0);
		if (title != 0) {
			((TextView) findViewById(R.id.bar_title)).setText(title);
		}
		mWebView = (WebView) findViewById(R.id.treaty);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(Constants.EXTRA_WEB_URL);
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
