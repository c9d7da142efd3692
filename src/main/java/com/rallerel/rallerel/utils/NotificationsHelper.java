/*
 * Thin layer over stored user preferences for two notification topics, movers and weekly summary,
 * each with a push and an email flag, plus push registration. syncNotificationsStatuses copies a
 * CommPref into those four local flags. setupPushNotification sets the push alias from the stored
 * user id, then enables push and starts the push service.
 */
package com.rallerel.rallerel.utils;

import com.rallerel.rallerel.library.model.CommPref;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.urbanairship.push.PushManager;

public class NotificationsHelper {

	public static void setupPushNotification() {
		// Set the alias to the obfuscated user id.
        String aliasID = SharedPreferencesWrapper.getObfuscatedUserId();
        // When no user id is stored, the alias step is skipped but push is still enabled.
        if (aliasID != null)PushManager.shared().setAlias(aliasID);
		PushManager.enablePush();
		PushManager.startService();
	}
	
	public static boolean isMoversPushNotificationIsActive() {
		return SharedPreferencesWrapper.isMoversPushNotificationIsEnabledByTheUser();
	}
	
	public static void setMoversPushNotificationStatus(boolean isActive) {
		SharedPreferencesWrapper.setMoversPushNotificationStatus(isActive);
	}
	
	public static boolean isMoversEmailNotificationIsActive() {
		return SharedPreferencesWrapper.isMoversEmailNotificationIsEnabledByTheUser();
	}
	
	public static void setMoversEmailNotificationStatus(boolean isActive) {
		SharedPreferencesWrapper.setMoversEmailNotificationStatus(isActive);
	}
	
	public static boolean isWeeklySummaryPushNotificationIsActive() {
		return SharedPreferencesWrapper.isWeeklySummaryPushNotificationIsEnabledByTheUser();
	}

	public static void setWeeklySummaryPushNotificationStatus(boolean isActive) {
		SharedPreferencesWrapper.setWeeklySummaryPushNotificationStatus(isActive);
	}
	
	public static boolean isWeeklySummaryEmailNotificationIsActive() {
		return SharedPreferencesWrapper.isWeeklySummaryEmailNotificationIsEnabledByTheUser();
	}

	public static void setWeeklySummaryEmailNotificationStatus(boolean isActive) {
		SharedPreferencesWrapper.setWeeklySummaryEmailNotificationStatus(isActive);
	}
	
	public static void syncNotificationsStatuses(CommPref pref) {
		// A null pref leaves every stored flag unchanged.
		if (pref != null) {
			// The plain CommPref flags set the email statuses and the Mobile flags set the push
			// statuses; for example, isPortfolioBriefingWeekly true turns on the weekly summary
			// email.
			setMoversEmailNotificationStatus(pref.isPortfolioMorningMoversAlert());
			setMoversPushNotificationStatus(pref.isPortfolioMorningMoversAlertMobile());
			setWeeklySummaryEmailNotificationStatus(pref.isPortfolioBriefingWeekly());
			setWeeklySummaryPushNotificationStatus(pref.isPortfolioBriefingWeeklyMobile());
		}
	}
	
}
