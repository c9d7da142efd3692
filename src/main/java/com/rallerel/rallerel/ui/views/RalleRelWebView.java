/*
 * A WebView that reports each touch event to an optional listener and then lets the WebView handle
 * the event as usual.
 */
package com.rallerel.rallerel.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that forwards its touch events to a custom listener.
 */

public class RalleRelWebView extends WebView {

	public interface CustomOnTouchEventListener {
		void onTouchEvent(MotionEvent event);
	}

	private CustomOnTouchEventListener customOnTouchListenr;

	public RalleRelWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public RalleRelWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RalleRelWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RalleRelWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (customOnTouchListenr != null) {
			customOnTouchListenr.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	public void setCustomOnTouchListenr(CustomOnTouchEventListener customOnTouchListenr) {
		this.customOnTouchListenr = customOnTouchListenr;
	}

	public CustomOnTouchEventListener getCustomOnTouchListenr() {
		return customOnTouchListenr;
	}
}
