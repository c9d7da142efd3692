// Stand-in for the Urban Airship push library (not served by any registry here): only the members
// this app calls. takeOff keeps the application; no push service is contacted.
package com.urbanairship;

import android.app.Application;

public class UAirship {

	private static UAirship sShared;

	private final Application mApplication;

	private UAirship(Application application) {
		mApplication = application;
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		sShared = new UAirship(application);
	}

	public static UAirship shared() {
		return sShared;
	}

	public Application getApplicationContext() {
		return mApplication;
	}
}
