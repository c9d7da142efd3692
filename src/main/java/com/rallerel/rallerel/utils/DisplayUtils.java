/*
 * Reads screen metrics from the given Resources: dip-to-pixel conversion, density bucket and scale
 * factor, each returning 1 when res is null.
 */
package com.rallerel.rallerel.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {

	public static int convertDipToPixels(float dipValue, Resources res) {
		// applyDimension multiplies by the density and the cast truncates; for example, 10.5 dip
		// at density 1.5 gives 15.75, returned as 15.
		return res != null ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, res.getDisplayMetrics()) : 1;
	}
	
	public static int getDisplayDensityType(Resources res) {
		return res != null ? res.getDisplayMetrics().densityDpi : 1;
	}

	public static float getDisplayDensity(Resources res) {
		return res != null ? res.getDisplayMetrics().density : 1;
	}
		
}
