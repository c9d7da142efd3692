package com.rallerel.rallerel.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Long toasts for server and error messages. Only one toast is kept, so a new message replaces the
 * one still on screen instead of queueing behind it.
 */
public class RalleRelToastHelper {

	private static Toast sToast;

	/**
	 * Must be called on the UI thread. A null context or an empty message shows nothing; messages
	 * read from result bundles can be null.
	 */
	public static void showLongToast(Context context, String message) {
		if (context == null || message == null || message.length() == 0) {
			return;
		}
		if (sToast != null) {
			sToast.cancel();
		}
		// The application context keeps the static toast from holding an activity.
		sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
		sToast.show();
	}
}
