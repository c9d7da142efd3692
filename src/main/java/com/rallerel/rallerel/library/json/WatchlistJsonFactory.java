/*
 * Builds a Watchlist from one watchlist object. name, id and holdings are required and throw when
 * absent, while each holding is parsed by WatchlistHoldingJsonFactory and tagged with the
 * watchlist's id.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.StockWatchlist;
import com.rallerel.rallerel.library.model.Watchlist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistJsonFactory {
	private static final String JSON_TAG_NAME = "name";
	private static final String JSON_TAG_ID = "id";
	private static final String JSON_TAG_HOLDINGS = "holdings";
	
    /**
     * Parses the raw JSON data & picks out the things needed
     * Holdings that fail to parse are skipped
    */
    public static Watchlist parse(String jsonString) throws JSONException {
        JSONObject watchlistObject = new JSONObject(jsonString);
        Watchlist watchlist = new Watchlist();
        watchlist.setName(watchlistObject.getString(JSON_TAG_NAME));
        watchlist.setId(watchlistObject.getString(JSON_TAG_ID));
        JSONArray holdingsArray = watchlistObject.getJSONArray(JSON_TAG_HOLDINGS);
        for(int i =0; i < holdingsArray.length(); i++) {
        	try {
				// Each element is turned back into text and reparsed. A holding that throws is
				// skipped, so the list can be shorter than the JSON array.
				StockWatchlist stock = WatchlistHoldingJsonFactory.parse(holdingsArray.get(i).toString());
				// setId above must run first, because getId supplies the id stamped on every
				// holding.
				stock.setWatchlistId(watchlist.getId());
				watchlist.getHoldings().add(stock);
        	} catch (JSONException e) {
        		//Do nothing
        	}
        }
        return watchlist;
    }
}
