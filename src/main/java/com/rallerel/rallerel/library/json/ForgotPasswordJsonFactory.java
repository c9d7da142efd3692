/*
 * Parses a forgot-password response. A success key gives result code 0; otherwise the code is 1
 * and the data is a user-facing error string, chosen from the error object's fields or from a
 * generic fallback.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordJsonFactory {

	private static final String SUCCESS_TAG = "success";
	private static final String ERROR_TAG = "error";
	private static final String USERNAME_TAG = "userName";
	private static final String EMAIL_TAG = "email";
	private static final String MESSAGE_TAG = "message";
	private static final String UNDERSCORE_TAG = "_";

	public static JsonResultObject parse( String jsonString ) throws JSONException {

		JsonResultObject jsonResultObject;

		JSONObject responseObject = new JSONObject( jsonString );
		if ( responseObject.has( SUCCESS_TAG ) ) {
			jsonResultObject = new JsonResultObject();
			jsonResultObject.setResultCode( 0 );
		} else {
			jsonResultObject = new JsonResultObject();
			jsonResultObject.setResultCode( 1 );
			String errorMessage = "Oops! Something went wrong while processing your request.  Let us know at " +
					"help@support.example.";
			try {
				// Throws when error is missing or not an object; the catch below then leaves the
				// fallback message in place.
				JSONObject errorObject = responseObject.getJSONObject( ERROR_TAG );
				// Any userName key, whatever its value, replaces the server's text with a fixed
				// message and skips the other fields.
				if ( errorObject.has( USERNAME_TAG ) ) {
					errorMessage = "Sorry, but we don't recognize your username.";
				} else {
					// The remaining fields are tried in the order email, underscore, message,
					// taking the first that is present and not JSON null. For example,
					// {"_":"x","message":"y"} yields x.
					if ( errorObject.has( EMAIL_TAG ) && !errorObject.isNull( EMAIL_TAG ) ) {
						errorMessage = errorObject.getString( EMAIL_TAG );
					} else if ( errorObject.has( UNDERSCORE_TAG ) && !errorObject.isNull( UNDERSCORE_TAG ) ) {
						errorMessage = errorObject.getString( UNDERSCORE_TAG );
					} else if ( errorObject.has( MESSAGE_TAG ) && !errorObject.isNull( MESSAGE_TAG ) ) {
						errorMessage = errorObject.getString( MESSAGE_TAG );
					}
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
			jsonResultObject.setResponseData( errorMessage );
		}
		return jsonResultObject;
	}
}
