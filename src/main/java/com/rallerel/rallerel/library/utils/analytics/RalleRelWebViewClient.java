package com.rallerel.rallerel.library.utils.analytics;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages of the app's web views, and the links followed in them, inside the view.
 */
public class RalleRelWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
