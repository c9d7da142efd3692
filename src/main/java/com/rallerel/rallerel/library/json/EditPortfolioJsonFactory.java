/*
 * Parses an edit-portfolio response by testing the keys success, displayMessage and error in that
 * order. The first one present decides, so a body holding both displayMessage and error reports
 * displayMessage.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPortfolioJsonFactory {

	public static JsonResultObject parse(String jsonString) throws JSONException {

		JsonResultObject jsonResultObject = new JsonResultObject();

		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has("success")) {
			jsonResultObject.setResultCode(0);
		} else if (jsonObject.has("displayMessage")) {
			jsonResultObject.setResultCode(1);
			jsonResultObject.setResponseData(jsonObject.getString("displayMessage"));
		} else if (jsonObject.has("error")) {
			jsonResultObject.setResultCode(1);
			jsonResultObject.setResponseData(jsonObject.getString("error"));
		}

		// When none of the three keys is present, the object keeps its defaults: result code 0 and
		// null data.
		return jsonResultObject;
	}
}
