// Stand-in for the Flurry analytics SDK (not served by any registry here): the calls this app
// makes are accepted and nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void logEvent(String eventName) {
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
	}
}
