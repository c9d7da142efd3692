/*
 * Maps one JSON object onto a Current model. Highlight, secondary, their labels, the logo URL and
 * the ticker are copied as strings, and the detail array is parsed into label/value rows by
 * AdviceDetailJsonFactory. Every field is optional, and any field not set keeps the model's
 * default.
 */
package com.rallerel.rallerel.library.json.advice;

import com.rallerel.rallerel.library.model.advice.Current;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentJsonFactory {
    private static final String JSON_TAG_SECONDARY_LABEL = "secondaryLabel";
    private static final String JSON_TAG_HIGHLIGHT_LABEL = "highlightLabel";
    private static final String JSON_TAG_DETAIL = "detail";
    private static final String JSON_TAG_LOGO_URL = "logoURL";
    private static final String JSON_TAG_TICKER = "ticker";
    private static final String JSON_TAG_HIGHLIGHT ="highlight";
    private static final String JSON_TAG_SECONDARY ="secondary"; 
    
    
    public static Current parse(JSONObject jsonObject) throws JSONException
    {
    	Current recommBrokerage = new Current();
   
    	// Each string field is skipped when its key is absent, holds JSON null, or holds the
    	// literal text "null", so none of those forms reaches the model.
    	if (jsonObject.has(JSON_TAG_HIGHLIGHT_LABEL) && !jsonObject.isNull(JSON_TAG_HIGHLIGHT_LABEL)&& !jsonObject.getString(JSON_TAG_HIGHLIGHT_LABEL).equals("null"))
        {
			recommBrokerage.setHighlightLabel(jsonObject.getString(JSON_TAG_HIGHLIGHT_LABEL));
        }
        if (jsonObject.has(JSON_TAG_SECONDARY_LABEL) && !jsonObject.isNull(JSON_TAG_SECONDARY_LABEL)&& !jsonObject.getString(JSON_TAG_SECONDARY_LABEL).equals("null"))
        {
        	recommBrokerage.setSecondaryLabel(jsonObject.getString(JSON_TAG_SECONDARY_LABEL));
        }
        // When detail is present it must be an array. Otherwise getJSONArray throws JSONException,
        // which propagates to the caller, as does any error from parsing its elements.
        if (jsonObject.has(JSON_TAG_DETAIL))
        {
        	recommBrokerage.setCurrentDetailsDetails(AdviceDetailJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_DETAIL)));
        }
        if (jsonObject.has(JSON_TAG_DETAIL))
        {
        	recommBrokerage.setCurrentDetailsDetails(AdviceDetailJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_DETAIL)));
        }
        if (jsonObject.has(JSON_TAG_DETAIL))
        {
        	recommBrokerage.setCurrentDetailsDetails(AdviceDetailJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_DETAIL)));
        }
        // The same three checks guard highlight, secondary, logoURL and ticker. An empty string
        // still passes and is stored.
        if (jsonObject.has(JSON_TAG_HIGHLIGHT) && !jsonObject.isNull(JSON_TAG_HIGHLIGHT)&& !jsonObject.getString(JSON_TAG_HIGHLIGHT).equals("null"))
        {
        	recommBrokerage.setHighlight(jsonObject.getString(JSON_TAG_HIGHLIGHT));
        }
        if (jsonObject.has(JSON_TAG_SECONDARY) && !jsonObject.isNull(JSON_TAG_SECONDARY)&& !jsonObject.getString(JSON_TAG_SECONDARY).equals("null"))
        {
        	recommBrokerage.setSecondary(jsonObject.getString(JSON_TAG_SECONDARY));
        }
        // Keys are case-sensitive, so the logoURL spelling must match the payload exactly.
        if (jsonObject.has(JSON_TAG_LOGO_URL) && !jsonObject.isNull(JSON_TAG_LOGO_URL)&& !jsonObject.getString(JSON_TAG_LOGO_URL).equals("null"))
        {
        	recommBrokerage.setLogoUrl(jsonObject.getString(JSON_TAG_LOGO_URL));
        }
        if (jsonObject.has(JSON_TAG_TICKER) && !jsonObject.isNull(JSON_TAG_TICKER)&& !jsonObject.getString(JSON_TAG_TICKER).equals("null"))
        {
        	recommBrokerage.setTicker(jsonObject.getString(JSON_TAG_TICKER));
        }
        
        
        return recommBrokerage;
    }
}
