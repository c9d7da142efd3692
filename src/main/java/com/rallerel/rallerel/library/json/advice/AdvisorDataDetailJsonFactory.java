/*
 * Parses an advisor lookup response string into a JsonResultObject that wraps an
 * AdvisorStatusDataObject. That object holds either the advisor list, built by
 * AdvisorListJsonFactory, or a zip-code validity flag. The result code is set to 0 on every
 * return, but malformed JSON text makes the JSONObject constructor throw instead.
 */
package com.rallerel.rallerel.library.json.advice;

import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.library.model.advice.AdvisorStatusDataObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvisorDataDetailJsonFactory {
	
	private static final String JSON_TAG_ISVALIDZIPCODE ="isValidZipCode";
	private static final String JSON_TAG_ADVISOR_DATA ="advisorsData";
	private static final String JSON_TAG_STATUS = "status";
	
	
	 public static JsonResultObject parse(String jsonString) throws JSONException
	    {
	        JsonResultObject jsonResultObject = new JsonResultObject();
	        JSONObject jsonObject = new JSONObject(jsonString);
	        AdvisorStatusDataObject returner = new AdvisorStatusDataObject();
	        
	        
	        // advisorsData takes precedence: when it is present and not null, status is never
	        // read, so the validity flag keeps its default.
	        if (jsonObject.has(JSON_TAG_ADVISOR_DATA) && !jsonObject.isNull(JSON_TAG_ADVISOR_DATA))
	        {
	        	JSONArray jso = jsonObject.getJSONArray(JSON_TAG_ADVISOR_DATA);
	        	ArrayList<AdviserObject> temp = AdvisorListJsonFactory.parseArray(jso);
	        	returner.setmAdvisorsData(temp);
	        } 
	        else if (jsonObject.has(JSON_TAG_STATUS) && !jsonObject.isNull(JSON_TAG_STATUS))
	        {
	        	JSONObject jso = jsonObject.getJSONObject(JSON_TAG_STATUS);
	        	if (jso.has(JSON_TAG_ISVALIDZIPCODE) && !jso.isNull(JSON_TAG_ISVALIDZIPCODE))
		        {
	        		// Only the integer 1 counts as valid, so 0 or 2 gives false. A non-numeric
	        		// value makes getInt throw out of parse.
	        		returner.setValidZipCode((jso.getInt(JSON_TAG_ISVALIDZIPCODE)==1));
		        } 
	        }
	        jsonResultObject.setResponseData(returner);

	        jsonResultObject.setResultCode(0);
	        
	        return jsonResultObject;
	    }

}
