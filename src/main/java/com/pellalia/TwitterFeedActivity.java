/*
 * Shows a live hashtag feed in a full-screen web view, with a progress bar that stays up until a
 * page finishes loading.
 */
package com.pellalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The Twitter feed of the hashtag that the chat's Share adds, in a web view. */
public class TwitterFeedActivity extends Activity {

	static final String FEED_URL = "https://twitter.com/hashtag/pellaLia?f=live";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_feed_screen);
		final View progressBar = findViewById(R.id.progressBar);
		WebView webView = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled for the feed page; without it, scripted content on the page would
		// not run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page load, so the bar is hidden once the feed or any
				// later page has loaded.
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(FEED_URL);
	}
}
