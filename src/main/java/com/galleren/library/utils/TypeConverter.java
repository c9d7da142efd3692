package com.galleren.library.utils;

import android.os.Bundle;

import java.util.HashMap;

public class TypeConverter {

	/**
	 * Copies every entry of the bundle into a map of strings; null values are left out.
	 */
	public static HashMap<String, String> getHashMapFromBundle(Bundle bundle) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value != null) {
					map.put(key, value.toString());
				}
			}
		}
		return map;
	}
}
