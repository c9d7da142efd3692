package com.galleren.library.utils;

public class StringHelper {

	/**
	 * Upper-cases the first letter and lower-cases the rest; null and "" come back unchanged.
	 */
	public static String capitalizeString(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}

	/**
	 * Keeps only letters and digits, so "E*Trade Financial" becomes "ETradeFinancial".
	 */
	public static String removeSpecialAndWhiteCharsFromString(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("[^\\p{L}\\p{N}]", "");
	}
}
