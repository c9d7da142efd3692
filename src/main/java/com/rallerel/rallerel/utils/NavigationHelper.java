/*
 * Builds and fires Intents that open the app's tearsheet, in-app browser and full-screen chart
 * screens, plus the system calendar's edit screen prefilled with a reminder event. Each method
 * packs its arguments under fixed extra keys, so the receiving screens must read them under the
 * same names.
 */
package com.rallerel.rallerel.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.galleren.library.utils.DateFormatterUtils;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.ui.activities.FullscreenChartActivity;
import com.rallerel.rallerel.ui.activities.WebBrowserActivity;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;

import java.util.Calendar;
import java.util.Date;

public class NavigationHelper {

	public static void launchTearsheet(Context context, Object stockObj) {
		if (context != null) {
			Intent intent = new Intent(context, TearsheetActivity.class);
			// stockObj must implement Parcelable or the cast throws ClassCastException; a null
			// context skips the launch.
			intent.putExtra("stockObj", (Parcelable)stockObj);
			context.startActivity(intent);
		}
	}

	public static void openWebPageWithUrl(Context context, String urlStr, String title) {
		// context must be non-null here.
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra("RalleRelWebBrowserUrl", urlStr);
		intent.putExtra("RalleRelWebBrowserTitle", title);
		context.startActivity(intent);
	}
	
	public static void openFullChartView(Context context, String jsonDataArr, String zoomLevel, int chartType, StockPortfolio stock) {
		if (context != null) {
			Intent intent = new Intent(context, FullscreenChartActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("chart_data", jsonDataArr);
			intent.putExtra("chart_type", chartType);
			intent.putExtra("chart_zoomLevel", zoomLevel);
			intent.putExtra("stockObj", stock);
			context.startActivity(intent);
		}
	}
	
	public static void openCalendarEvent(Context context, String dateStr) {
		Intent intent = new Intent();
		// This item type, together with the EDIT action set below, asks a calendar app to open a
		// new event with these fields filled in.
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", "Check Advice from RalleRel"); 
		
		if(dateStr==null) {
			// Default to a one hour event tomorrow at 9:00
			Calendar cal = Calendar.getInstance();
			// Calendar is lenient by default, so adding 1 to DAY_OF_YEAR on the last day of the
			// year rolls over to the first day of the next year.
			cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar.DAY_OF_YEAR)+1);
			cal.set(Calendar.HOUR_OF_DAY, 9);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			
			intent.putExtra("beginTime", cal.getTimeInMillis());
			// One hour long: it begins at 9:00 and ends at 10:00.
			intent.putExtra("endTime", cal.getTimeInMillis() + (DateUtils.HOUR_IN_MILLIS));
		}
		else {
			try {
				// Expects a month/day/year string; the event then spans one full day from the
				// parsed time.
				Date date = DateFormatterUtils.getDateFromStringUsingPattern(dateStr,"MM/dd/yyyy");
				// If parsing fails, the exception is swallowed and the intent goes out with no
				// begin or end time.
				intent.putExtra("beginTime", date.getTime()); 	
				intent.putExtra("endTime", date.getTime() + (DateUtils.DAY_IN_MILLIS));
			}
			catch(Exception ex) {}
		}  
		intent.setAction("android.intent.action.EDIT");
		context.startActivity(intent);
	}
	
}
