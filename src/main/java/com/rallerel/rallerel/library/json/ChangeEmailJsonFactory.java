/*
 * Converts a change-email response into a result. A 'success' key gives code 0 with a confirmation
 * message. Otherwise the code is 1 with the server's 'error' text, or a generic support message
 * when that text is absent or empty.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailJsonFactory {
	
	private final static String JSON_TAG_ERROR = "error";
	private final static String JSON_TAG_SUCCESS = "success";

	public static JsonResultObject parse(String jsonResponse)
			throws JSONException {

		JsonResultObject jsonResultObject = new JsonResultObject();
		JSONObject jsonobj = new JSONObject(jsonResponse);
		if(jsonobj.has(JSON_TAG_SUCCESS)){
			jsonResultObject.setResponseData("You have successfully changed your email address!");
			jsonResultObject.setResultCode(0);
		} else{
			
			if(jsonobj.has(JSON_TAG_ERROR)){
				String errorObj = jsonobj.getString(JSON_TAG_ERROR);
				// An empty error string falls back to the same generic message used when 'error'
				// is missing, so the user never sees blank data.
				if(errorObj != null && errorObj.length() > 0){
					jsonResultObject.setResponseData(errorObj);
				}else{
					jsonResultObject.setResponseData("Oops! Something went wrong while processing your request.  Let us know at android-support@mail.example.");
				}
			}else{
				jsonResultObject.setResponseData("Oops! Something went wrong while processing your request.  Let us know at android-support@mail.example.");
			}
			jsonResultObject.setResultCode(1);
		}

		return jsonResultObject;
	}
}
