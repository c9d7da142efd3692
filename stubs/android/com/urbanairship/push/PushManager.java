// Stand-in for the Urban Airship push library (not served by any registry here): keeps the app's
// receiver, alias and push switch. No push server is reached; a message arrives as the broadcasts
// below, sent to the receiver class the app set.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";
	public static final String EXTRA_REGISTRATION_VALID = "com.urbanairship.push.REGISTRATION_VALID";

	private static PushManager sShared;

	private final PushPreferences mPreferences;
	private Class<?> mIntentReceiver;
	private String mAlias;

	private PushManager(Context context) {
		mPreferences = new PushPreferences(context);
	}

	public static synchronized PushManager shared() {
		if (sShared == null) {
			sShared = new PushManager(UAirship.shared().getApplicationContext());
		}
		return sShared;
	}

	public static void enablePush() {
		shared().mPreferences.setPushEnabled(true);
	}

	public static void disablePush() {
		shared().mPreferences.setPushEnabled(false);
	}

	/**
	 * Registration finishes at once: the receiver hears of it with the install's push id.
	 */
	public static void startService() {
		PushManager manager = shared();
		if (manager.mPreferences.isPushEnabled()) {
			manager.sendToReceiver(new Intent(ACTION_REGISTRATION_FINISHED)
					.putExtra(EXTRA_APID, manager.mPreferences.getPushId())
					.putExtra(EXTRA_REGISTRATION_VALID, true));
		}
	}

	public void setIntentReceiver(Class<?> receiver) {
		mIntentReceiver = receiver;
	}

	public Class<?> getIntentReceiver() {
		return mIntentReceiver;
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public String getAlias() {
		return mAlias;
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}

	private void sendToReceiver(Intent intent) {
		if (mIntentReceiver != null) {
			Context context = UAirship.shared().getApplicationContext();
			context.sendBroadcast(intent.setClass(context, mIntentReceiver));
		}
	}
}
