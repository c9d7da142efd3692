package com.galleren.library.utils;

import android.util.Log;

/**
 * Logging that the application can switch off (release builds call disabeLog()).
 */
public class LogHelper {

	private static final String DEFAULT_TAG = "LogHelper";

	private static boolean sEnabled = true;

	public static void disabeLog() {
		sEnabled = false;
	}

	public static void d(String tag, String message) {
		if (sEnabled) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void simpleLog(String message) {
		d(DEFAULT_TAG, message);
	}
}
