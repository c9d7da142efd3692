/*
 * Converts between strings and Dates using a caller-supplied SimpleDateFormat pattern, and turns
 * an epoch-millisecond timestamp into a short relative label such as "3hrs ago" or "Last week".
 * The label comes from one chain of checks on the elapsed milliseconds, running from the largest
 * unit down. Units have fixed lengths (a month is 30 days, a year 365), and some branches also
 * compare calendar fields.
 */
package com.galleren.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatterUtils {
	
	private final static String JUST_NOW = "Just Now";
	private final static String AGO_MINUTE = "min ago";
	private final static String AGO_MINUTES = "mins ago";
	private final static String AGO_HOUR = "1hr ago";
	private final static String AGO_HOURS = "hrs ago";
	private final static String AGO_YESTERDAY = "Yesterday";
	private final static String AGO_DAYS = "d ago";
	private final static String AGO_WEEK = "w ago";
	private final static String AGO_LAST_WEEK = "Last week";
	private final static String AGO_MONTH = "m ago";
	private final static String AGO_LAST_MONTH = "Last month";
	private final static String AGO_YEAR = "y ago";
	private final static String AGO_LAST_YEAR = "Last year";
	
	/**
	 * Unit lengths in milliseconds; bucket counts below are elapsed time divided by one of these,
	 * truncated.
	 */
	private final static long SECOND = 1000;
	private final static long MINUTE = 60 * SECOND;
	private final static long HOUR = 60 * MINUTE;
	private final static long DAY = 24 * HOUR;
	private final static long WEEK = 7 * DAY;
	private final static long MONTH = 30 * DAY;
	private final static long YEAR = 365 * DAY;

	/**
	 * Builds a new formatter on every call, so no formatter state is shared between callers; a
	 * string that does not match the pattern throws ParseException.
	 */
	public static Date getDateFromStringUsingPattern(String dateString, String pattern) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.parse(dateString);
	}

	public static String getStringFromDateUsingPattern(Date date, String pattern) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}
	
		/**
		 * Returns "NA" for 0; otherwise elapsed time is now minus ms, and the first branch that
		 * matches wins. The calendar-field checks for last year, last month and last week run in
		 * GMT. A future timestamp gives a negative elapsed time, which fails every threshold and
		 * ends at "Just Now".
		 */
		public static String getTimePastStringFromDate(long ms) {
			String result = ""; 
			
			if (ms == 0) {
				result = "NA";
			} else {
				Calendar nowTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				Calendar specifiedTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				specifiedTime.setTimeInMillis(ms);
				long now = nowTime.getTimeInMillis();
				long specified = specifiedTime.getTimeInMillis();
				long time = now - specified;
				
				if(time >= 2 * YEAR) {  // past 2 years
					result = (int) (time / YEAR) + AGO_YEAR; 
				} else if (time >= 2 * MONTH && nowTime.get(Calendar.YEAR) - 1 == specifiedTime.get(Calendar.YEAR)) { // last year
					result = AGO_LAST_YEAR;
				} else if (time >= 2 * MONTH) { // past 2 months
					result = (int) (time / MONTH) + AGO_MONTH;
				} else if (time >= 2 * WEEK && nowTime.get(Calendar.MONTH) - 1 == specifiedTime.get(Calendar.MONTH)) { // last month
					result = AGO_LAST_MONTH;
				} else if (time >= 2 * WEEK) { // past 2 weeks 
					result = (int) (time / WEEK) + AGO_WEEK;
				} else if (specifiedTime.get(Calendar.DAY_OF_WEEK) <= nowTime.get(Calendar.DAY_OF_WEEK) && (time > nowTime.get(Calendar.DAY_OF_WEEK) * DAY)) { // last week
					result = AGO_LAST_WEEK;
				} else if (time >= 2 * DAY) { // past 2 days
					result = (int)time / DAY + AGO_DAYS;
				} else if (time >= DAY && time < 2 * DAY) { // yesterday
					result = AGO_YESTERDAY;
				} else if (time >= 2 * HOUR) { // past 2 hours
					result = (int)time / HOUR + AGO_HOURS; //"Hours ago"
				} else if (time >= HOUR) { // past hour
					result = AGO_HOUR;
				} else if (time < MINUTE) {
					result = JUST_NOW;
				} else {
					// 90 seconds gives minute = 1 and "1min ago", while 5 minutes gives "5mins
					// ago"; the count and suffix are joined with no space.
					long minute = (int)time / MINUTE;
					if (minute > 1) {
						result = minute + AGO_MINUTES;
					} else {
						result = minute + AGO_MINUTE;
					}
				}
			}
			return result;
		}
		
}
