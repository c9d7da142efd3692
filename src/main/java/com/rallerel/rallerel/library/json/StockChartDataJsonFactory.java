package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class StockChartDataJsonFactory {
	private static final String JSON_TAG_STOCK_CHART_DATA = "stockchartdata";
	private static final String JSON_TAG_PERF_CHART_DATA = "performancechartdata";
    /**
     * Parses the raw JSON data & picks out the chart data
     * Returns an empty string if no chart data is present
    */
    public static String parse(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        // Stock chart data wins when both keys are present. An empty string means neither key was
        // found.
        if(jsonObject.has(JSON_TAG_STOCK_CHART_DATA)) {
        	return jsonObject.getString(JSON_TAG_STOCK_CHART_DATA);
        } else if(jsonObject.has(JSON_TAG_PERF_CHART_DATA)) {
        	return jsonObject.getString(JSON_TAG_PERF_CHART_DATA);
        }
        return "";
    }

}
