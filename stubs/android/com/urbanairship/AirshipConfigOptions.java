// Stand-in for the Urban Airship push library (not served by any registry here): only the members
// this app calls. It reads airshipconfig.properties from the assets like the real library.
package com.urbanairship;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

	public String developmentAppKey;
	public String productionAppKey;
	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		AirshipConfigOptions options = new AirshipConfigOptions();
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open("airshipconfig.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			// no configuration: the defaults stay
		}
		options.developmentAppKey = properties.getProperty("developmentAppKey");
		options.productionAppKey = properties.getProperty("productionAppKey");
		options.inProduction = Boolean.parseBoolean(properties.getProperty("inProduction", "false"));
		return options;
	}
}
