/*
 * Builds a Stock from one holding object. ticker and prefixedTicker are required and throw when
 * absent, while price and change fields fall back to NaN and name and trade-time strings to null.
 * An optional industries array becomes a String array. WatchlistHoldingJsonFactory reuses this for
 * the shared fields of each watchlist holding.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.Stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockJsonFactory {
	private static final String JSON_TAG_PREFIXED_TICKER = "prefixedTicker";
	private static final String JSON_TAG_TICKER = "ticker";
	private static final String JSON_TAG_NAME = "name";
	private static final String JSON_TAG_PRICE = "price";
	private static final String JSON_TAG_CHANGE_NET = "changeNet";
	private static final String JSON_TAG_CHANGE_PERCENT = "changePercent";
	private static final String JSON_TAG_TRADE_TIME = "tradeTime";
	private static final String JSON_TAG_TRADE_TIME_FORMATTED = "tradeTimeFormatted";
	private static final String JSON_TAG_INDUSTRIES = "industries";
	
    /**
     * Parses the raw JSON data & picks out the things needed
    */
    public static Stock parse(String jsonString) throws JSONException {
        JSONObject holdingObject = new JSONObject(jsonString);
        Stock holding = new Stock();
        holding.setTicker(holdingObject.getString(JSON_TAG_TICKER));
        holding.setPrefixedTicker(holdingObject.getString(JSON_TAG_PREFIXED_TICKER));
        holding.setPrice(holdingObject.optDouble(JSON_TAG_PRICE));
        holding.setChangeNet(holdingObject.optDouble(JSON_TAG_CHANGE_NET));
        holding.setChangePercent(holdingObject.optDouble(JSON_TAG_CHANGE_PERCENT));
        holding.setName(holdingObject.optString(JSON_TAG_NAME, null));
        holding.setTradeTime(holdingObject.optString(JSON_TAG_TRADE_TIME, null));
        holding.setTradeTimeFormatted(holdingObject.optString(JSON_TAG_TRADE_TIME_FORMATTED, null));
        // Any JSONException while reading industries is swallowed. Because setIndustries runs only
        // after the loop, a bad element leaves industries unset rather than partly filled.
        try {
        	if (holdingObject.has(JSON_TAG_INDUSTRIES)) {
		        JSONArray industriesarray = holdingObject.getJSONArray(JSON_TAG_INDUSTRIES);
		        // An empty JSON array gives a zero-length array, not null.
		        String[] industryArray = new String[industriesarray.length()];
		        for(int i = 0; i < industriesarray.length(); i++) {
		        	industryArray[i] = industriesarray.getString(i);
		        }
		        holding.setIndustries(industryArray);
        	}
        }catch(JSONException exception){
        	
        }
        return holding;
    }
}
