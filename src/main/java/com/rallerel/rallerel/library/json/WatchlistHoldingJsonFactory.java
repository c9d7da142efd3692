/*
 * Builds a StockWatchlist by parsing the same JSON twice. StockJsonFactory.parse fills the shared
 * stock fields and throws if ticker or prefixedTicker is missing, and this class then adds the
 * watchlist fields.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.StockWatchlist;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistHoldingJsonFactory {
	private static final String JSON_TAG_ADDED_ON = "addedOn";
	private static final String JSON_TAG_PRICE_WHEN_ADDED = "priceWhenAdded";
	
    /**
     * Parses the raw JSON data & picks out the things needed
    */
    public static StockWatchlist parse(String jsonString) throws JSONException {
        JSONObject holdingObject = new JSONObject(jsonString);
        StockWatchlist holding = new StockWatchlist(StockJsonFactory.parse(jsonString));
        if(holdingObject.has(JSON_TAG_ADDED_ON)){
        	try{
				// If reading addedOn throws, the date is simply left unset.
				holding.setAddedOn(holdingObject.getString(JSON_TAG_ADDED_ON));
        	}catch(JSONException nullException){
        		//Do nothing
        	}
        }
        // priceWhenAdded is NaN when absent.
        holding.setPriceWhenAdded(holdingObject.optDouble(JSON_TAG_PRICE_WHEN_ADDED));
        return holding;
    }
}
