/*
 * In onCreate, fixes the run mode first, then, after the base store's onCreate, sets up logging,
 * crash reporting, analytics and push according to that mode. It also keeps a process-wide count
 * of wrong PIN entries, which static methods reset, raise and read.
 */
package com.rallerel.rallerel.utils;

import android.util.Log;

import com.crittercism.app.Crittercism;
import com.galleren.library.utils.LogHelper;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.pushnotification.C2DMIntentReciever;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

public class MainNonPersistentApplicationStore extends NonPersistentApplicationStore {
	
	/**
	 * Static and held only in memory, so it starts at 0 in every new process.
	 */
	private static int mWrongPinCounter = 0;
	
	public void onCreate() {
		// The run mode must be set before the base class is created
		RunConfigurationUtils.getSharedInstance().setRunMode(Constants.RC_MODE_RELEASE);
		super.onCreate();
		
		// Release mode turns logging off and starts crash reporting. Analytics is set up in both
		// modes, with a different boolean third argument in each.
		if (RunConfigurationUtils.getSharedInstance().getRunMode() == Constants.RC_MODE_RELEASE) {    		
    		// Disable the Log
    		LogHelper.disabeLog();
    		
    		// Initialize Crittercism
    		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",	false);
    		
    		// Initialize the Flurry Logging.
    		FlurryManager.getSharedInstance(getApplicationContext(), "YOUR_FLURRY_API_KEY", true);
    	} else {
    		// Initialize the Flurry Logging.
    		FlurryManager.getSharedInstance(getApplicationContext(), "YOUR_FLURRY_API_KEY", false);
    	}	
		
		// Push setup runs last, after the mode-specific setup above.
		setupUA();		
	}

	private void setupUA() {
		try {
			AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
			// Release mode marks the options as production before takeOff uses them.
			if (RunConfigurationUtils.getSharedInstance().getRunMode() == Constants.RC_MODE_RELEASE) options.inProduction = true;
			
			// Create the Urban Airship instance
	        UAirship.takeOff(this, options);
	        Logger.logLevel = Log.VERBOSE;
	        // Push intents are routed to C2DMIntentReciever.
	        PushManager.shared().setIntentReceiver(C2DMIntentReciever.class);
	        String aliasID = SharedPreferencesWrapper.getObfuscatedUserId();
	        // The alias is set only when a stored user id exists.
	        if (aliasID != null)PushManager.shared().setAlias(aliasID);
	        
	        PushPreferences prefs = PushManager.shared().getPreferences();
	        LogHelper.d("NPA", "My Application onCreate - App APID: " + prefs.getPushId());
		} catch (Exception ex) {
        	// Any push setup failure is printed and ignored, so onCreate still finishes.
        	ex.printStackTrace();
        }
	}
	
	public static void resetWrongPinCounter() {
		mWrongPinCounter = 0;
	}
	
	public static void increaseWrongPinCounter() {
		mWrongPinCounter++;
	}
	
	/**
	 * No limit is enforced here; the count only grows until resetWrongPinCounter is called.
	 */
	public static int getWrongPinCounter() {
		return mWrongPinCounter;
	}
}
