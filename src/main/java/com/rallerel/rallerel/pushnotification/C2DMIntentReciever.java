package com.rallerel.rallerel.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galleren.library.utils.LogHelper;
import com.rallerel.rallerel.ui.activities.LandingActivity;
import com.urbanairship.push.PushManager;

/**
 * Receives what the push service hands the app (set in MainNonPersistentApplicationStore): a
 * message that arrived and a notification the user opened.
 */
public class C2DMIntentReciever extends BroadcastReceiver {

	private static final String TAG = "C2DMIntentReciever";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			LogHelper.d(TAG, "Received push notification. Alert: " + intent.getStringExtra(PushManager.EXTRA_ALERT)
					+ " [NotificationID=" + intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, 0) + "]");

		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			LogHelper.d(TAG, "User clicked notification. Alert: " + intent.getStringExtra(PushManager.EXTRA_ALERT));

			// LandingActivity sends a stored user on to Home, behind the PIN screen when one is due.
			Intent launch = new Intent(context, LandingActivity.class);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
