package com.rallerel.rallerel.library.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * Turns screenshots and the recent-apps thumbnail of a window off and on.
 */
public class WindowSecureHelper {

	public static void setWindowFlagToSecure(Window window) {
		window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

	public static void clearSecureWindowFlag(Window window) {
		window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}
}
