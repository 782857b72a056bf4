/*
 * Loads the strpath URL into a web view with JavaScript enabled, and handles navigation inside
 * that same view.
 */
package com.garvalio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the article page named by the extra "strpath". */
public class HtmlActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_main);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// Links inside the article open here rather than in a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("strpath"));
	}
}
