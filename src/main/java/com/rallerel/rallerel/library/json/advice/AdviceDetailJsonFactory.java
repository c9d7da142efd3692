/*
 * Turns JSON label/value pairs into AdviceDetailObject instances, one at a time with parse or as a
 * list with parseArray, which calls parse on each element. CurrentJsonFactory and
 * RecommendedProductsJsonFactory use it for their detail and main arrays.
 */
package com.rallerel.rallerel.library.json.advice;

import com.rallerel.rallerel.library.model.advice.AdviceDetailObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceDetailJsonFactory {

    private static final String JSON_TAG_VALUE = "value";
    private static final String JSON_TAG_LABEL = "label";
    
    
    public static AdviceDetailObject parse(JSONObject jsonObject) throws JSONException
    {
    	AdviceDetailObject temp = new AdviceDetailObject();
    	
    	
        // A missing key leaves that setter uncalled, so the object keeps whatever value it was
        // constructed with.
        if (jsonObject.has(JSON_TAG_LABEL))
        {
        	temp.setLabel(jsonObject.getString(JSON_TAG_LABEL));
        }
        if (jsonObject.has(JSON_TAG_VALUE))
        {
        	temp.setValue(jsonObject.getString(JSON_TAG_VALUE));
        }
        
        return temp;
    }
    
    public static ArrayList<AdviceDetailObject> parseArray(JSONArray jsonArray) throws JSONException
    {
    	ArrayList<AdviceDetailObject> returner = new ArrayList<AdviceDetailObject>();
    	
        // Source order is kept. An element that is not an object makes getJSONObject throw, and
        // the whole list is lost.
        for (int i=0; i < jsonArray.length(); ++i)
        {
            JSONObject jso = jsonArray.getJSONObject(i);
            returner.add(parse(jso));
        }
        
        return returner;
    }
    
    
}
