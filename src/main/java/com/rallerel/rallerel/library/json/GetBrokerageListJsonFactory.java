/*
 * Parses a brokerage-list response into an ArrayList of Brokerage, one per element of the
 * brokeragelist array and in array order. The list is returned as response data with result code
 * 0.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.Brokerage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrokerageListJsonFactory {

	public static JsonResultObject parse(String jsonString) throws JSONException {

		JsonResultObject jsonResultObject = new JsonResultObject();
		ArrayList<Brokerage> brokerageList = new ArrayList<Brokerage>();

		JSONArray brokerageJsonArray;
		JSONObject jsonObject = new JSONObject(jsonString);
		// A missing or non-array brokeragelist throws JSONException out of parse; there is no
		// code-1 path for this parser.
		brokerageJsonArray = jsonObject.getJSONArray("brokeragelist");
		for(int i =0; i < brokerageJsonArray.length(); i++) {
			// A non-object element also throws here, which aborts the whole list rather than
			// skipping that element.
			JSONObject tempJson = brokerageJsonArray.getJSONObject(i);
			Brokerage tempBrokerage = new Brokerage();
			// Absent string fields become null. Below, an absent priority becomes 0 and an absent
			// beta flag becomes false.
			tempBrokerage.setId(tempJson.optString("id", null));
			tempBrokerage.setGraphic(tempJson.optString("graphic", null));
			tempBrokerage.setUsernameAlias(tempJson.optString("usernameAlias", null));
			tempBrokerage.setWebsite(tempJson.optString("website", null));
			tempBrokerage.setPriority(tempJson.optInt("priority"));
			tempBrokerage.setName(tempJson.optString("name", null));
			tempBrokerage.setTip(tempJson.optString("tip", null));
			tempBrokerage.setPasswordAlias(tempJson.optString("passwordAlias", null));
			tempBrokerage.setAccountNumberAlias(tempJson.optString("accountNumberAlias", null));
			tempBrokerage.setBeta(tempJson.optBoolean("beta"));
			brokerageList.add(tempBrokerage);
		}
		jsonResultObject.setResponseData(brokerageList);
		// Code 0 is set even when the array is empty, in which case the data is an empty list.
		jsonResultObject.setResultCode(0);
		return jsonResultObject;
	}

}
