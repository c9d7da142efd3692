package com.rallerel.rallerel.library.utils;

import android.content.Context;

import com.rallerel.rallerel.library.constants.StorageConstants;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;

/**
 * Decides when the PIN screen locks the app: a user is stored, has a PIN of their own (not the
 * "not set" or "skipped" states), and the app has been away at least PIN_TIMEOUT since the last
 * activity paused.
 */
public class PinCodeHelper {

	public static final long PIN_TIMEOUT = 60 * 1000;

	public static boolean needToShowPinScreen(Context context) {
		if (SharedPreferencesWrapper.getCurrentUser() == null) {
			return false;
		}
		String pin = SharedPreferencesWrapper.getPinForCurrentUser();
		if (pin == null || pin.length() == 0 || pin.equals(StorageConstants.SP_TAG_PIN_VALUE_NOTSET)
				|| pin.equals(StorageConstants.SP_TAG_PIN_VALUE_SKIPPED)) {
			return false;
		}
		long elapsed = System.currentTimeMillis() - NonPersistentApplicationStore.sActivityLastPauseTime;
		return elapsed >= PIN_TIMEOUT;
	}
}
