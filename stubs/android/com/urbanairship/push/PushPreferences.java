// Stand-in for the Urban Airship push library (not served by any registry here): the push
// settings of this install, kept in its own preferences file.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushPreferences {

	private static final String KEY_PUSH_ID = "apid";
	private static final String KEY_PUSH_ENABLED = "push_enabled";

	private final SharedPreferences mPreferences;

	PushPreferences(Context context) {
		mPreferences = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
	}

	/**
	 * The install's push id (APID), made once.
	 */
	public String getPushId() {
		String pushId = mPreferences.getString(KEY_PUSH_ID, null);
		if (pushId == null) {
			pushId = UUID.randomUUID().toString();
			mPreferences.edit().putString(KEY_PUSH_ID, pushId).commit();
		}
		return pushId;
	}

	public boolean isPushEnabled() {
		return mPreferences.getBoolean(KEY_PUSH_ENABLED, false);
	}

	void setPushEnabled(boolean enabled) {
		mPreferences.edit().putBoolean(KEY_PUSH_ENABLED, enabled).commit();
	}
}
