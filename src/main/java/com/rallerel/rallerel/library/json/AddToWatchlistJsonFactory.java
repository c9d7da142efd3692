/*
 * Maps an add-to-watchlist response to a result: code 0 when a 'success' key is present, whatever
 * its value, otherwise code 1 with a fixed support message as response data.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToWatchlistJsonFactory {

	public static JsonResultObject parse(String jsonResponse)
			throws JSONException {

		JsonResultObject jsonResultObject = new JsonResultObject();
		JSONObject jsonobj = new JSONObject(jsonResponse);
		if (jsonobj.has("success")) {
			jsonResultObject.setResultCode(0);
		} else {
			jsonResultObject.setResultCode(1);
			jsonResultObject
					.setResponseData("Oops! Something went wrong while processing your request.  Let us know at android-support@mail.example.");
		}

		return jsonResultObject;
	}

}
