/*
 * Maps a product JSON object onto RecommendedProducts, and parseArray does the same for each
 * element of an array, in order. String fields (highlight, secondary, special offers, both labels,
 * ticker and product name) are copied only when usable. The detail and main arrays become
 * label/value lists through AdviceDetailJsonFactory, and a TrackingEvent is read from the same
 * object. A mistyped array or element throws JSONException out of both methods.
 */
package com.rallerel.rallerel.library.json.advice;

import com.rallerel.rallerel.library.model.advice.RecommendedProducts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedProductsJsonFactory {
	private static final String JSON_TAG_SPECIAL_OFFER ="specialOffers";
	private static final String JSON_TAG_SECONDARY_LABEL = "secondaryLabel";
    private static final String JSON_TAG_HIGHLIGHT_LABEL = "highlightLabel";
    private static final String JSON_TAG_DETAIL = "detail";
    private static final String JSON_TAG_TICKER = "ticker";
    private static final String JSON_TAG_NAME = "name";
    private static final String JSON_TAG_MAIN = "main";
    private static final String JSON_TAG_HIGHLIGHT ="highlight";
    private static final String JSON_TAG_SECONDARY ="secondary";
    
    
    public static RecommendedProducts parse(JSONObject jsonObject) throws JSONException
    {
    	RecommendedProducts recommBrokerage = new RecommendedProducts();
        // Each string uses the same guard: the key must exist, must not be JSON null, and must not
        // hold the literal text "null".
        if (jsonObject.has(JSON_TAG_HIGHLIGHT) && !jsonObject.isNull(JSON_TAG_HIGHLIGHT) && !jsonObject.getString(JSON_TAG_HIGHLIGHT).equals("null"))
        {
        	recommBrokerage.setHighlight(jsonObject.getString(JSON_TAG_HIGHLIGHT));
        }
        if (jsonObject.has(JSON_TAG_SECONDARY)&& !jsonObject.isNull(JSON_TAG_SECONDARY) && !jsonObject.getString(JSON_TAG_SECONDARY).equals("null"))
        {
        	recommBrokerage.setSecondary(jsonObject.getString(JSON_TAG_SECONDARY));
        }
        if (jsonObject.has(JSON_TAG_SPECIAL_OFFER) && !jsonObject.isNull(JSON_TAG_SPECIAL_OFFER)&& !jsonObject.getString(JSON_TAG_SPECIAL_OFFER).equals("null"))
        {
        	recommBrokerage.setSpecialOffers(jsonObject.getString(JSON_TAG_SPECIAL_OFFER));
        }
        if (jsonObject.has(JSON_TAG_SECONDARY_LABEL)&& !jsonObject.isNull(JSON_TAG_SECONDARY_LABEL)&& !jsonObject.getString(JSON_TAG_SECONDARY_LABEL).equals("null"))
        {
			recommBrokerage.setSecondaryLabel(jsonObject.getString(JSON_TAG_SECONDARY_LABEL));
        }
        if (jsonObject.has(JSON_TAG_HIGHLIGHT_LABEL)&& !jsonObject.isNull(JSON_TAG_HIGHLIGHT_LABEL)&& !jsonObject.getString(JSON_TAG_HIGHLIGHT_LABEL).equals("null"))
        {
        	recommBrokerage.setHighlightLabel(jsonObject.getString(JSON_TAG_HIGHLIGHT_LABEL));
        }
        if (jsonObject.has(JSON_TAG_DETAIL))
        {
            // detail fills the advice details, and main fills a separate advice-main list; when
            // present, both must be arrays of objects.
            recommBrokerage.setAdviceDetails(AdviceDetailJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_DETAIL)));
        }
        if (jsonObject.has(JSON_TAG_TICKER) && !jsonObject.isNull(JSON_TAG_TICKER)&& !jsonObject.getString(JSON_TAG_TICKER).equals("null"))
        {
        	recommBrokerage.setTicker(jsonObject.getString(JSON_TAG_TICKER));
        }
        
        if (jsonObject.has(JSON_TAG_MAIN))
        {
        	recommBrokerage.setAdviceMain(AdviceDetailJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_MAIN)));
        }
        if (jsonObject.has(JSON_TAG_NAME) && !jsonObject.isNull(JSON_TAG_NAME)&& !jsonObject.getString(JSON_TAG_NAME).equals("null"))
        {
        	recommBrokerage.setProductName(jsonObject.getString(JSON_TAG_NAME));
        }
        
        // The tracking fields sit at the top level of the product object, so the same jsonObject
        // is passed. A TrackingEvent is attached even when neither field exists.
        recommBrokerage.setTrackingEvent(TrackingEventJsonFactory.parse(jsonObject));
        		
        return recommBrokerage;
    }
    
    public static ArrayList<RecommendedProducts> parseArray(JSONArray jsonArray) throws JSONException
    {
    	ArrayList<RecommendedProducts> returner = new ArrayList<RecommendedProducts>();
    	
        // A non-object element aborts the whole array, and no partial list is returned.
        for (int i=0; i < jsonArray.length(); ++i)
        {
            JSONObject jso = jsonArray.getJSONObject(i);
            returner.add(parse(jso));
        }
        
        return returner;
    }
}
