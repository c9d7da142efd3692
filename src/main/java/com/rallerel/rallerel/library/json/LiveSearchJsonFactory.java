package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.StockMarket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build a list of relevant <code>StockMarket</code> objects for the terms entered by the user
 * while using the search view of the app
 */
public class LiveSearchJsonFactory {

	private static final String JSON_TAG_RESULT_SET = "ResultSet";
	private static final String JSON_TAG_RESULT = "Result";

	/**
	 * A missing "ResultSet" or "Result" throws. Entries that fail to parse are dropped, and the
	 * rest keep server order.
	 */
	public static ArrayList<StockMarket> parse(String jsonString) throws JSONException {
		ArrayList<StockMarket> stockList = new ArrayList<>();

		JSONArray resultArray;
		JSONObject jsonObject = new JSONObject(jsonString);
		resultArray = jsonObject.getJSONObject(JSON_TAG_RESULT_SET).getJSONArray(JSON_TAG_RESULT);
		for (int i = 0; i < resultArray.length(); i++) {
			try {
				// Each entry is serialised back to a string because the single-stock factory
				// parses from a string.
				stockList.add(LiveSearchStockJsonFactory.parse(resultArray.getJSONObject(i).toString()));
			} catch (JSONException jsonException) {
				// skip entries that cannot be parsed
			}
		}
		return stockList;
	}

}
