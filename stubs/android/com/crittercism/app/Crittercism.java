// Stand-in for the Crittercism crash-reporting SDK (not served by any registry here): init is
// accepted and nothing is reported anywhere.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	public static void init(Context context, String appId, boolean delaySendingAppLoad) {
	}
}
