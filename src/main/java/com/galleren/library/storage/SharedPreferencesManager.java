/*
 * Holds one private SharedPreferences file in a static instance. The two-argument
 * getSharedInstance builds and stores it, and the no-argument one returns whatever was stored
 * last, so it returns null until the first has run. Every put and remove commits synchronously.
 */
package com.galleren.library.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide access to one SharedPreferences file. The application creates it once with its
 * context and file name; everything else uses the no-argument getSharedInstance().
 */
public class SharedPreferencesManager {

	private static SharedPreferencesManager sInstance;

	private final SharedPreferences mPreferences;

	private SharedPreferencesManager(Context context, String file) {
		mPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesManager getSharedInstance(Context context, String file) {
		// Each call builds a new instance and replaces the stored one, so a later call with
		// another file name redirects every no-argument caller.
		sInstance = new SharedPreferencesManager(context, file);
		return sInstance;
	}

	public static SharedPreferencesManager getSharedInstance() {
		return sInstance;
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit() writes to storage before returning, on the calling thread; its boolean result
		// is not passed on.
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		// An absent key reads as 0, the same as a stored 0; isValidKey tells the two apart.
		return mPreferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public boolean isValidKey(String key) {
		return mPreferences.contains(key);
	}

	public void removeKeyAndData(String key) {
		mPreferences.edit().remove(key).commit();
	}
}
