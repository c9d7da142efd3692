package com.rallerel.rallerel.library.utils.analytics;

import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * The object the chart pages reach as "JSInterface": it hands them the chart script, the chart
 * data and the size to draw at, and shows or hides the native progress view while they draw.
 */
public class ChartWebViewHandler {

	private String mJson;
	private String mJavascript;
	private View mProgressView;
	private int mWebViewWidth;

	public ChartWebViewHandler() {
		this("");
	}

	public ChartWebViewHandler(String json) {
		mJson = json;
	}

	public void setJavascript(String javascript) {
		mJavascript = javascript;
	}

	public void setProgressView(View progressView) {
		mProgressView = progressView;
	}

	/**
	 * No chart page reads the pie scale or the height; the activity still hands them in.
	 */
	public void setScaleLevelForPie(double scaleLevelForPie) {
	}

	public void setWebViewHeight(double webViewHeight) {
	}

	public void setWebViewWidth(int webViewWidth) {
		mWebViewWidth = webViewWidth;
	}

	@JavascriptInterface
	public String getJavascript() {
		return mJavascript;
	}

	@JavascriptInterface
	public String getJson() {
		return mJson;
	}

	@JavascriptInterface
	public int getWebViewWidth() {
		return mWebViewWidth;
	}

	@JavascriptInterface
	public void showProgressView() {
		setProgressVisibility(View.VISIBLE);
	}

	@JavascriptInterface
	public void hideProgressView() {
		setProgressVisibility(View.GONE);
	}

	private void setProgressVisibility(final int visibility) {
		if (mProgressView != null) {
			mProgressView.post(new Runnable() {
				public void run() {
					mProgressView.setVisibility(visibility);
				}
			});
		}
	}
}
