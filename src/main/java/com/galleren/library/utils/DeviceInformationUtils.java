/*
 * Forces the on-screen keyboard open for a view: input is restarted on the view first, and the
 * soft keyboard is force-toggled only when the device reports its hardware keyboard as hidden.
 */
package com.galleren.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceInformationUtils {

	public static void forceOpenSoftKeyboardForView(View editText, Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.restartInput(editText);
		Configuration config = context.getResources().getConfiguration();
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
}
