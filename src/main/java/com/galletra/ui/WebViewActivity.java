package com.galletra.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galletra.R;

/**
 * Shows the page of the "link" extra under the "title" extra; links open in the same view.
 */
public class WebViewActivity extends DefaultActionBarActivity {

	@Override
	protected void initViews() {
		super.initViews();
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	@Override
	protected String getActionTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected View getContentWidget(LayoutInflater inflater) {
		return inflater.inflate(R.layout.actvy_webview, null);
	}
}
