/*
 * Keeps cookies in memory and, after each change, mirrors the whole list to the shared preferences
 * as a JSON array of name, value, domain and path. The constructor reloads that array, so only
 * those four fields survive a restart.
 */
package com.rallerel.rallerel.library.restfulclient;

import android.content.Context;

import com.galleren.library.storage.SharedPreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * The session cookies the server sets, kept in the shared preferences so that a signed-in user
 * stays signed in across restarts. An empty store means nobody is signed in.
 */
public class PersistentCookieStore {

	private static final String KEY_COOKIE_STORE = "com.rallerel.rallerel.storage.sp.cookies";

	private final List<HttpCookie> mCookies = new ArrayList<HttpCookie>();

	public PersistentCookieStore(Context context) {
		String stored = SharedPreferencesManager.getSharedInstance().getString(KEY_COOKIE_STORE);
		// No stored value means an empty store.
		if (stored == null) {
			return;
		}
		// If the stored JSON is damaged, cookies read before the bad entry are kept and the rest
		// are dropped.
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HttpCookie cookie = new HttpCookie(object.getString("name"), object.getString("value"));
				cookie.setDomain(object.optString("domain", null));
				cookie.setPath(object.optString("path", null));
				mCookies.add(cookie);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces a cookie of the same name; a cookie the server expires (max-age 0) is removed.
	 */
	public synchronized void addCookie(HttpCookie cookie) {
		// The loop counts down so that removing an entry does not skip the next one; every cookie
		// of that name is removed, whatever its domain or path.
		for (int i = mCookies.size() - 1; i >= 0; i--) {
			if (mCookies.get(i).getName().equals(cookie.getName())) {
				mCookies.remove(i);
			}
		}
		// getMaxAge is -1 when the server set no max-age, so such cookies are kept.
		if (cookie.getMaxAge() != 0) {
			mCookies.add(cookie);
		}
		save();
	}

	public synchronized List<HttpCookie> getCookies() {
		// Returns a copy, so callers can iterate without holding the lock while another thread
		// adds cookies.
		return new ArrayList<HttpCookie>(mCookies);
	}

	public synchronized void clear() {
		mCookies.clear();
		SharedPreferencesManager.getSharedInstance().removeKeyAndData(KEY_COOKIE_STORE);
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (HttpCookie cookie : mCookies) {
				JSONObject object = new JSONObject();
				object.put("name", cookie.getName());
				object.put("value", cookie.getValue());
				// JSONObject.put drops the key for a null value, and the constructor's optString
				// then reads it back as null.
				object.put("domain", cookie.getDomain());
				object.put("path", cookie.getPath());
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferencesManager.getSharedInstance().putString(KEY_COOKIE_STORE, array.toString());
	}
}
