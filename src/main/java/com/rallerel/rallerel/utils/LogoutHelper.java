/*
 * Clears per-user state on logout. It resets the in-memory application store's advice counter,
 * cached chart bitmaps, portfolios, pause time, cookies and account, wipes the current user's
 * saved preferences, turns off push and drops the widget's data.
 */
package com.rallerel.rallerel.utils;

import android.content.Context;

import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.widget.WidgetProvider;
import com.urbanairship.push.PushManager;

public class LogoutHelper {

	public static void processLogout(Context context) {
		// Logout sets this counter to 2, not 0.
		NonPersistentApplicationStore.adviceCounter = 2;
        NonPersistentApplicationStore.assetAllocationChartBitmap = null;
        NonPersistentApplicationStore.dividendsChartBitmap = null;
        NonPersistentApplicationStore.geographicAllocationChartBitmap = null;
        NonPersistentApplicationStore.riskChartBitmap = null;
        NonPersistentApplicationStore.myPortfolios = null;
        SharedPreferencesWrapper.clearCurrentUserData();
        PushManager.disablePush();
        NonPersistentApplicationStore.sActivityLastPauseTime = Long.MIN_VALUE;
        // The cookie store is cleared only when it has been created.
        if (NonPersistentApplicationStore.sCookieStore != null){
        	NonPersistentApplicationStore.sCookieStore.clear();
        }
        // dataManager is used without a null check, so it must already exist when logout runs.
        NonPersistentApplicationStore.dataManager.setAccount(null);
        WidgetProvider.sData = null;
	}
	
}
