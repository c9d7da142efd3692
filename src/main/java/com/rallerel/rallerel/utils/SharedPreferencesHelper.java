package com.rallerel.rallerel.utils;

import android.content.Context;

import com.galleren.library.utils.LogHelper;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Seeds the chart script kept in SharedPreferences with the copy bundled in assets, so charts can
 * draw before HomeActivity has downloaded the account's own script.
 */
public class SharedPreferencesHelper {

	/**
	 * Same name as the script tag that the downloaded chart page carries (src='Charting.js').
	 */
	private static final String ASSET_CHARTS_JAVASCRIPT = "charts/Charting.js";

	/**
	 * Copies the bundled script only while nothing usable is stored (the same "at most one
	 * character" test HomeActivity uses), so a downloaded script is never overwritten. Runs on a
	 * background thread from LandingActivity and on the UI thread from the chart screens, hence
	 * synchronized.
	 */
	public static synchronized void saveJavascriptToSharedPreferencesIfNeeded(Context context) {
		if (SharedPreferencesWrapper.getJavaScript().length() > 1) {
			return;
		}
		String javascript = readAsset(context, ASSET_CHARTS_JAVASCRIPT);
		if (javascript != null && javascript.length() > 0) {
			SharedPreferencesWrapper.setJavaScript(javascript);
		}
	}

	/**
	 * Returns null when the asset cannot be read.
	 */
	private static String readAsset(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogHelper.d("Chart", "Bundled chart script not readable: " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
