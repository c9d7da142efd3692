/*
 * Shows Android toasts from a literal string or a string resource id, short or long, plus one long
 * variant centered on screen. Only the resource-id overloads check the context, and they do
 * nothing when it is null.
 */
package com.galleren.library.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

	public static void showToast(Context context, String toastString, boolean longToast) {
		Toast.makeText(context, toastString, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	public static void showShortToast(Context context, String toastString) {
		showToast(context, toastString, false);
	}
	
	public static void showLongToast(Context context, String toastString) {
		showToast(context, toastString, true);
	}
	
	public static void showToast(Context context, int toastString, boolean longToast) {
		if (context != null) {
			Toast.makeText(context, toastString, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showShortToast(Context context, int toastString) {
		showToast(context, toastString, false);
	}
	
	public static void showLongToast(Context context, int toastString) {
		showToast(context, toastString, true);
	}
	
	/**
	 * Gravity CENTER with zero offsets puts the toast in the middle of the screen instead of its
	 * default position.
	 */
	public static void showCenteredLongToast(Context context, String toastString) {
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, toastString, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
}
