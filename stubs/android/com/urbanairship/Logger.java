// Stand-in for the Urban Airship push library (not served by any registry here): the log level
// field this app sets.
package com.urbanairship;

import android.util.Log;

public class Logger {

	public static int logLevel = Log.INFO;
}
