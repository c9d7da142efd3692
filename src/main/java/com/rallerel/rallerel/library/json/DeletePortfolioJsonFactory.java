/*
 * Parses a delete-portfolio response. A success key gives result code 0 with no data; anything
 * else gives code 1 with an error string as data, taken from error.message when present and
 * otherwise from the generic fallback.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePortfolioJsonFactory {

	private static final String JSON_TAG_MESSAGE = "message";

	public static JsonResultObject parse(String jsonString) throws JSONException {

		JsonResultObject jsonResultObject = new JsonResultObject();

		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has("success")) {
			jsonResultObject.setResultCode(0);
		} else {
			String errorMessage = "Oops! Something went wrong while processing your request." +
					"  Let us know at help@support.example.";
			jsonResultObject.setResultCode(1);
			try {
				// getJSONObject throws when error is missing or not an object; the catch below
				// then keeps the fallback message.
				JSONObject errorObject = jsonObject.getJSONObject("error");
				if (errorObject.has(JSON_TAG_MESSAGE)) {
					errorMessage = errorObject.getString(JSON_TAG_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResultObject.setResponseData(errorMessage);
		}

		return jsonResultObject;
	}
}
