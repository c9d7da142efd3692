/*
 * Builds a StockPortfolio from one quote object, copying price, net and percent change, trade time
 * and issuer name. Missing numbers come back from optDouble as NaN and missing strings as null, so
 * only a body that is not a JSON object throws.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.StockPortfolio;

import org.json.JSONException;
import org.json.JSONObject;

public class StockDataJsonFactory {
	private static final String JSON_TAG_PRICE = "price";
	private static final String JSON_TAG_CHANGE_NET = "changeNet";
	private static final String JSON_TAG_CHANGE_PERCENT = "changePercent";
	private static final String JSON_TAG_TRADE_TIME = "tradeTime";
	private static final String JSON_TAG_ISSUER = "issuerName";
	
    /**
     * Parses the raw JSON data & picks out the things needed
    */
    public static StockPortfolio parse(String jsonString) throws JSONException {
        JSONObject stockObject = new JSONObject(jsonString);
        StockPortfolio stock = new StockPortfolio();
        // Here NaN, not zero, marks an absent price or change, so readers must test with
        // Double.isNaN.
        stock.setPrice(stockObject.optDouble(JSON_TAG_PRICE));
        stock.setChangeNet(stockObject.optDouble(JSON_TAG_CHANGE_NET));
        stock.setChangePercent(stockObject.optDouble(JSON_TAG_CHANGE_PERCENT));
        stock.setTradeTime(stockObject.optString(JSON_TAG_TRADE_TIME, null));
        stock.setName(stockObject.optString(JSON_TAG_ISSUER, null));
        return stock;
    }
}
