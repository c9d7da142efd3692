/*
 * Turns a quotes response into a list of StockPortfolio entries. Each key under "quotes" is a
 * prefixed ticker whose object goes to StockDataJsonFactory.parse and is then tagged with the full
 * key and the bare ticker.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.StockPortfolio;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StockDataQuotesJsonFactory {
	private static final String JSON_TAG_QUOTES = "quotes";
	
    /**
     * Parses the raw JSON data & picks out the things needed
     * Returns an empty list if parsing failed
    */
    public static ArrayList<StockPortfolio> parse(String jsonString) throws JSONException {
        ArrayList<StockPortfolio> stockList = new ArrayList<StockPortfolio>();
        
        JSONObject dataOBject = null;
        try {
        	dataOBject = new JSONObject(jsonString);
        } catch(JSONException e) {
        	e.printStackTrace();
        }
        JSONObject quotesObject = null;
        // If the body failed to parse, dataOBject is null and the NullPointerException is caught
        // here too. So unparseable input or a missing "quotes" object yields an empty list rather
        // than an exception.
        try {
        	quotesObject = dataOBject.getJSONObject(JSON_TAG_QUOTES);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        if(quotesObject!=null) {
	        Iterator<?> iterator = quotesObject.keys();
	        while(iterator.hasNext()) {
	        	String prefixedTicker = iterator.next().toString();
	        	try {
					StockPortfolio stock = StockDataJsonFactory.parse(quotesObject.getJSONObject(prefixedTicker).toString());
					stock.setPrefixedTicker(prefixedTicker);
					// Keeps the text after the first colon, so "EX:ABC" gives "ABC". With no
					// colon, indexOf returns -1, so the whole key is kept.
					stock.setTicker(prefixedTicker.substring(prefixedTicker.indexOf(":")+1));
					stockList.add(stock);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
        }
        return stockList;
    }
}
