/*
 * Turns a sign-up response into a JsonResultObject. The code is 0 when the top-level object has a
 * "success" key, whatever its value, and 1 otherwise, with a user-facing message chosen from
 * "error". A body that is not a JSON object makes the constructor throw out of parse.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpJsonFactory {
	private static final String SUCCESS_TAG = "success";
	private static final String ERROR_TAG = "error";
	private static final String USERNAME_TAG = "userName";
	private static final String EMAIL_TAG = "email";
	private static final String PASSWORD_TAG = "password";
	private static final String UNDERSCORE_TAG = "_";
	private static final String MESSAGE_TAG = "message";
	
    /* Parses the raw sign-up response into a result object
     * Result code 0 on success, 1 with an error message otherwise
    */
	
    public static JsonResultObject parse(String result) throws JSONException {
		JSONObject jsonObject = null;
		JsonResultObject jsonResultObject = null;
		System.err.println("Reg response: "+result);
	    jsonObject = new JSONObject(result);
		if (jsonObject.has(SUCCESS_TAG)) {
			jsonResultObject = new JsonResultObject();
			jsonResultObject.setResultCode(0);
		} else {
			jsonResultObject = new JsonResultObject();
			jsonResultObject.setResultCode(1);
			String errorMessage = "Oops! Something went wrong while processing your request.  Let us know at support@app.example.";
			try {
				// When "error" is a plain string, it becomes the message. When it is an object,
				// optString yields its JSON text, which the branches below replace if a known key
				// matches.
				errorMessage = jsonObject.optString(ERROR_TAG, errorMessage);
				JSONObject errorObject = jsonObject.optJSONObject(ERROR_TAG);
				if (errorObject!=null) {
					// Precedence is userName, email, password, "_", then message. The first two
					// give fixed wording, and the rest pass the server's own text through.
					if (errorObject.has(USERNAME_TAG)) {
						errorMessage = "Sorry, but that username is already taken.";
					} else if (errorObject.has(EMAIL_TAG)) {
						errorMessage = "Please provide a valid email address.";
					} else if (errorObject.has(PASSWORD_TAG)&&!errorObject.isNull(PASSWORD_TAG)) {
						errorMessage = errorObject.getString(PASSWORD_TAG);
					} else if (errorObject.has(UNDERSCORE_TAG)&&!errorObject.isNull(UNDERSCORE_TAG)){
						errorMessage = errorObject.getString(UNDERSCORE_TAG);
					} else if (errorObject.has(MESSAGE_TAG)&&!errorObject.isNull(MESSAGE_TAG)) {
						errorMessage = errorObject.getString(MESSAGE_TAG);
					}
				}
			} catch (JSONException E) {
				E.printStackTrace();
			}
			jsonResultObject.setResponseData(errorMessage);
		}
		return jsonResultObject;
	}

}
