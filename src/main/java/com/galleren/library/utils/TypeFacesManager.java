package com.galleren.library.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Roboto typefaces the screens use, created once. They come from the system's sans-serif
 * family, which is Roboto from Android 4.0 on.
 */
public class TypeFacesManager {

	private static Typeface sRobotoBold;
	private static Typeface sRobotoRegular;

	public static Typeface getIcsRobotoBold(Context context) {
		if (sRobotoBold == null) {
			sRobotoBold = Typeface.create("sans-serif", Typeface.BOLD);
		}
		return sRobotoBold;
	}

	public static Typeface getIcsRobotoRegular(Context context) {
		if (sRobotoRegular == null) {
			sRobotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
		}
		return sRobotoRegular;
	}
}
