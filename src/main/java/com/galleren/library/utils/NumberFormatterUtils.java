/*
 * Formats doubles as US-style percent, dollar and K/M/B-scaled strings. Each path first rounds
 * half-up through getDoubleForDecimals, then formats with a US DecimalFormat that drops trailing
 * zeros.
 */
package com.galleren.library.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatterUtils {
	
	/**
	 * Warning: cash values whose absolute value is greater than this number
	 * are formatted without decimals.
	 * 
	 */
	public static double CUT_OFF_DECIMALS_THRESHOLD = 1000;
	
	public static String formatDoubleToStringDecimalInPercent(double doubleValue, int decimals) {
		return formatDoubleForDecimals(doubleValue, decimals) + "%";
	}

	public static String formatDoubleToStringDecimalInPercent(double doubleValue) {
		return formatDoubleForDecimals(doubleValue, 1) + "%";
	}
	
	public static String formatDoubleToStringDecimalInCash(double doubleValue, int decimals) {
		String stringValue;
		
		// The test is strictly greater, so 1000 keeps its decimals while 1000.5 becomes "$1,001".
		if (Math.abs(doubleValue) > CUT_OFF_DECIMALS_THRESHOLD) {
			decimals = 0;
		}
		
		
		// Negatives format the absolute value after the sign, so -1234.5 with 2 decimals gives
		// "-$1,235".
		if (doubleValue < 0) {
			try {
				stringValue = "-$" + formatDoubleForDecimals(Math.abs(doubleValue), decimals);
			} catch (Exception exception) {
				exception.printStackTrace();
				stringValue = "-$" + doubleValue;
			}
		} else {
			stringValue = "$" + formatDoubleForDecimals(doubleValue, decimals);
		}
		
		return stringValue;
	}
	
	public static String formatDoubleForDecimals(double doubleValue, int decimals) {
		
		doubleValue = getDoubleForDecimals(doubleValue, decimals);		
		
		NumberFormat numberFormatter = NumberFormat.getInstance(Locale.US);
		DecimalFormat decimalFormat = (DecimalFormat) numberFormatter;
		decimalFormat.setMaximumFractionDigits(decimals);
		// A minimum of zero fraction digits drops trailing zeros, so 2.50 prints "2.5" and 3.0
		// prints "3".
		decimalFormat.setMinimumFractionDigits(0);
		
		
		
		return decimalFormat.format(doubleValue);
	}
	
	public static double getDoubleForDecimals(double doubleValue, int decimals) {
		if (!Double.isNaN(doubleValue) && !Double.isInfinite(doubleValue)) {
			if (doubleValue < 0) {
				// Moves negatives 1e-8 toward zero before half-up rounding, so an exact negative
				// tie rounds toward zero rather than away from it. NaN and infinities skip
				// rounding, since BigDecimal cannot hold them.
				doubleValue += 0.00000001;
			}
			
			BigDecimal bigDecimal = new BigDecimal(doubleValue);
			bigDecimal = bigDecimal.setScale(decimals, BigDecimal.ROUND_HALF_UP); 
			doubleValue = bigDecimal.doubleValue(); 
		}
		
		return doubleValue;
	}
	
	public static String formatDoubleAccordingToPowersOfThousandForDecimals(double doubleValue, int decimals) {
		String stringValue;
		
		if (Double.isNaN(doubleValue)) {
			stringValue = "NA";
		} else {		
			stringValue = "" + formatDoubleForDecimals(doubleValue,decimals);
			
			String power = null;
			
			// The thresholds test the unrounded value, so 999.96 with 1 decimal rounds to "1,000"
			// with no K suffix; negatives are scaled by their magnitude.
			if(Math.abs(doubleValue) >= Math.pow(10,9)){
				power = "B";
				stringValue = formatDoubleForDecimals(doubleValue / Math.pow(1000, 3),decimals);
			} else if(Math.abs(doubleValue) >= Math.pow(10,6)){
				power = "M";
				stringValue = formatDoubleForDecimals(doubleValue / Math.pow(1000, 2),decimals);
			} else if(Math.abs(doubleValue) >= Math.pow(10,3)){
				power = "K";
				stringValue = formatDoubleForDecimals(doubleValue / Math.pow(1000, 1),decimals);
			}
			
			if (power != null) {
				stringValue += " " + power;
			}
		}
		
		return stringValue;
	}
}
