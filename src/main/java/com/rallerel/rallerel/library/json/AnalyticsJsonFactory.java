/*
 * Builds the request JSON for rendering image charts: a url, a 'run' array with one entry per
 * chart, and a 'shared' value. The 'shared' value is spliced in as raw text from two JSON strings
 * that arrive already serialized. They are therefore merged by text edits on the serialized
 * output, not through the JSON API.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.AnalyticsChartData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsJsonFactory {

	private final static String JSON_PARAM_URL = "url";
	private final static String JSON_PARAM_RUN = "run";
	private final static String JSON_PARAM_FUN = "fun";
	private final static String JSON_PARAM_ARGS = "args";
	private final static String JSON_PARAM_KEY = "key";
	private final static String JSON_PARAM_WIDTH = "width";
	private final static String JSON_PARAM_HEIGHT = "height";
	private final static String JSON_PARAM_ARGUMENTS = "shared";
	private final static String JSON_PARAM_OVERRIDE_WIDTH = "overrideWidth";
	private final static String JSON_PARAM_OVERRIDE_GEIGHT = "overrideHeight";

	public static String getJsonForImageCharts(String url,
			ArrayList<AnalyticsChartData> charts,
			String analyticsArguments, String performanceArguments)
			throws JSONException {
		// Placeholder value, replaced below (quotes included) by the merged chart data
		String arguments = "\"replacewithstring1234\"";
		JSONObject myData = new JSONObject();
		myData.put(JSON_PARAM_URL, url);

		// A null chart list yields an empty 'run' array.
		JSONArray jsonArray = new JSONArray();
		if (charts != null) {
			for (int i = 0; i < charts.size(); i++) {
				jsonArray.put(createJsonObjectToImageCharts(charts.get(i)));
			}
		}
		myData.put(JSON_PARAM_RUN, jsonArray);
		myData.put(JSON_PARAM_ARGUMENTS, "replacewithstring1234");
		String json = myData.toString();
		String stringAnalyticsArguments = analyticsArguments;
		String stringPerformanceArguments = performanceArguments;
		try {
			// The merge keeps the performance object's opening brace and drops its closing one,
			// drops both braces of the analytics object, then closes the combined text. Example:
			// '{"a":1}' and '{"b":2}' give the shared value {"a":1,"b":2}. If either string is
			// null or lacks a closing brace, the exception path removes the quoted placeholder
			// text entirely.
			stringPerformanceArguments = stringPerformanceArguments.substring(
					0, stringPerformanceArguments.lastIndexOf("}"));
			stringAnalyticsArguments = stringAnalyticsArguments.substring(1,
					stringAnalyticsArguments.lastIndexOf("}"));
			json = json.replace(arguments, stringPerformanceArguments+","+stringAnalyticsArguments+"}");
		} catch (Exception e) {
			json = json.replace(arguments, "");
		}
		return json;

	}

	/**
	 * Each chart entry carries the function name, a key, a width and height, and an args array.
	 * The args array holds the '$shared' reference, the distribution, the type and an options
	 * object that hides the left axis. Any exception returns the object filled so far instead of
	 * failing the whole request.
	 */
	private static JSONObject createJsonObjectToImageCharts(
			AnalyticsChartData analyticsChartData) {
		JSONObject jSONObject = new JSONObject();
		try {
			jSONObject.put(JSON_PARAM_FUN, analyticsChartData.getFunctionName());
			JSONArray array = new JSONArray();
			array.put("$shared");
			array.put(analyticsChartData.getDistribution());
			array.put(analyticsChartData.getType());
			JSONObject paramName = new JSONObject();
			paramName.put("hideLeftAxis",true);
			array.put(paramName);
			jSONObject.put(JSON_PARAM_KEY, analyticsChartData.getKey());
			jSONObject.put(JSON_PARAM_ARGS, array);
			jSONObject.put(JSON_PARAM_WIDTH, analyticsChartData.getWidth());
			jSONObject.put(JSON_PARAM_HEIGHT, analyticsChartData.getHeight());
			// -1 means no override
			if(analyticsChartData.getOverrideWidth()!=-1)
				jSONObject.put(JSON_PARAM_OVERRIDE_WIDTH, analyticsChartData.getOverrideWidth());
			if(analyticsChartData.getOverrideHeightt()!=-1)
				jSONObject.put(JSON_PARAM_OVERRIDE_GEIGHT, analyticsChartData.getOverrideHeightt());
			return jSONObject;
		} catch (Exception e) {
			return jSONObject;
		}
	}
}
