// Stand-in for the Urban Airship push library (not served by any registry here): keeps the app's
// receiver and push switch. No push server is reached; a message arrives as the broadcasts
// below, sent to the receiver class the app set.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

	private static final String CHANNEL = "push";

	private static PushManager sShared;
	private static int sLastNotificationId;

	private final PushPreferences mPreferences;
	private Class<?> mIntentReceiver;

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
	 * No push server to register with.
	 */
	public static void startService() {
	}

	/**
	 * What the push service does with a message for this install (the push server's part: tests
	 * call it). While push is enabled the alert shows in the status bar under the app's name and
	 * the receiver hears of it; opening the notification sends the receiver
	 * ACTION_NOTIFICATION_OPENED.
	 */
	public static void deliver(String alert) {
		PushManager manager = shared();
		if (!manager.mPreferences.isPushEnabled() || manager.mIntentReceiver == null) {
			return;
		}
		Context context = UAirship.shared().getApplicationContext();
		int id = ++sLastNotificationId;
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setClass(context, manager.mIntentReceiver)
				.putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_NOTIFICATION_ID, id);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
		notifications.notify(id, new Notification.Builder(context, CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
				.setContentText(alert)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE))
				.build());
		manager.sendToReceiver(new Intent(ACTION_PUSH_RECEIVED).putExtra(EXTRA_ALERT, alert)
				.putExtra(EXTRA_NOTIFICATION_ID, id));
	}

	public void setIntentReceiver(Class<?> receiver) {
		mIntentReceiver = receiver;
	}

	/**
	 * No push server to address by alias.
	 */
	public void setAlias(String alias) {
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
