// Stand-in for the Urban Airship push library (not served by any registry here): only the members
// this app calls. No push server is reached, so no configuration is loaded.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
