/*
 * Parses a scheduling response string into a JsonResultObject carrying an
 * AdvisorScheduleResponseObject, whose success flag comes from result.success. The result code is
 * set to 0 on every return.
 */
package com.rallerel.rallerel.library.json.advice;

import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.model.advice.AdvisorScheduleResponseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvisorScheduleResponseJsonFactory {
	
	private static final String JSON_TAG_RESULT = "result";
	private static final String JSON_TAG_SUCCESS = "success";
	
	
	public static JsonResultObject parse(String stringJobject) throws JSONException
    {
		JSONObject jsonObject = new JSONObject(stringJobject);
		
		JsonResultObject returner = new JsonResultObject();
		
		AdvisorScheduleResponseObject ret = new AdvisorScheduleResponseObject();
		
		if (jsonObject.has(JSON_TAG_RESULT))
        {
            // Any failure here, such as result not being an object or success not being a boolean,
            // is swallowed and leaves success at its default. Only malformed top-level text
            // throws, from the constructor above.
            try {
            	JSONObject resultObject = jsonObject.getJSONObject(JSON_TAG_RESULT);
            	
            	if (resultObject.has(JSON_TAG_SUCCESS)) 
            	{
            		ret.setSuccess(resultObject.getBoolean(JSON_TAG_SUCCESS));
            	}
            	
			} catch (Exception e) {
			}
        }
		
		returner.setResponseData(ret);
		returner.setResultCode(0);
		
        return returner;
    }

}
