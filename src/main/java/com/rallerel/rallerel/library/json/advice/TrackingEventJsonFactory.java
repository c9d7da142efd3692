/*
 * Reads trackingID and trackingType from a product object into a new TrackingEvent. Each is set
 * only when its key exists, so an object with neither yields an event with default fields.
 */
package com.rallerel.rallerel.library.json.advice;

import com.rallerel.rallerel.library.model.advice.TrackingEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEventJsonFactory {

    private static final String JSON_TAG_TRACKING_ID = "trackingID";
    private static final String JSON_TAG_TRACKING_TYPE = "trackingType";
    
    public static TrackingEvent parse(JSONObject jsonObject) throws JSONException
    {
    	TrackingEvent temp = new TrackingEvent();
    	
    	
    	if (jsonObject.has(JSON_TAG_TRACKING_ID))
        {
    		temp.setId(jsonObject.getString(JSON_TAG_TRACKING_ID));
        }	
        if (jsonObject.has(JSON_TAG_TRACKING_TYPE))
        {
        	temp.setType(jsonObject.getString(JSON_TAG_TRACKING_TYPE));
        }
        
        return temp;
    }
}
