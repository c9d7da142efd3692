/*
 * Builds a StockMarket from one live search result given as JSON text, taking the prefixed ticker
 * as required and the title as an optional name.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.StockMarket;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSearchStockJsonFactory
{
    private static final String JSON_TAG_TITLE = "title";
    private static final String JSON_TAG_PREFIXED_TICKER = "prefixedTicker";

    /**
     * Parses a live search JSON response object to a StockMarket object
     *
     * @return a StockMarket object
     */
    public static StockMarket parse(String jsonString) throws JSONException
    {
        JSONObject stockObject = new JSONObject(jsonString);

        StockMarket stock = new StockMarket();
        // getString throws JSONException when the prefixed ticker key is absent, so a result
        // without a ticker fails the whole parse.
        stock.setPrefixedTicker(stockObject.getString(JSON_TAG_PREFIXED_TICKER));
        stock.setName(stockObject.optString(JSON_TAG_TITLE, null));

        return stock;
    }
}
