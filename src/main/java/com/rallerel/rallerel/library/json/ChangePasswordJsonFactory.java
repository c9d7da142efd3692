/*
 * Turns a change-password response into a result: code 0 with a confirmation message when a
 * 'success' key exists, whatever its value, and code 1 with a generic support message otherwise.
 * Error details in the response are not read, and a string that is not valid JSON throws
 * JSONException.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordJsonFactory {
	
	private final static String JSON_TAG_SUCCESS = "success";

	public static JsonResultObject parse(String jsonResponse)
			throws JSONException {

		JsonResultObject jsonResultObject = new JsonResultObject();
		JSONObject jsonobj = new JSONObject(jsonResponse);
		if(jsonobj.has(JSON_TAG_SUCCESS)){
			jsonResultObject.setResponseData("You have successfully changed your password!");
			jsonResultObject.setResultCode(0);
		} else{
			jsonResultObject.setResponseData("Oops! Something went wrong while processing your request.  Let us know at android-support@mail.example.");
			jsonResultObject.setResultCode(1);
		}

		return jsonResultObject;
	}

}
