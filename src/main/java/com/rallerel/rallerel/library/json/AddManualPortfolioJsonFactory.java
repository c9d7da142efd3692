/*
 * Reads the response to adding a manual portfolio into a JsonResultObject. A 'success' key gives
 * code 0 with the new portfolio ID; otherwise the result is code 1 with an error text.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class AddManualPortfolioJsonFactory {

	public static JsonResultObject parse(String jsonResponse)
			throws JSONException {

		JsonResultObject jsonResultObject = new JsonResultObject();
		JSONObject jsonobj = new JSONObject(jsonResponse);
		if (jsonobj.has("success")) {
			jsonResultObject.setResultCode(0);
			// The ID sits at success.id.portfolio.portfolioID; if any level is missing, the result
			// is still code 0 but has no response data.
			JSONObject successObj = jsonobj.optJSONObject("success");
			if(successObj != null && successObj.has("id")){
				JSONObject idObj = successObj.getJSONObject("id");
				if(idObj!=null && idObj.has("portfolio")){
					JSONObject portfolioObj = idObj.getJSONObject("portfolio");
					if(portfolioObj!=null && portfolioObj.has("portfolioID")){
						jsonResultObject.setResponseData(portfolioObj.getString("portfolioID"));
					}
				}
			}
		} else {
			jsonResultObject.setResultCode(1);
			if(jsonobj.has("error")){
				JSONObject errorsObj = jsonobj.getJSONObject("error");
				// The error text is 'message', a space, then 'displayMessage' when that is
				// non-empty, otherwise 'message' plus a fixed maintenance notice. Without
				// 'message' the '_' field is used, and with neither the data stays unset.
				if(errorsObj.has("message")){
					if(errorsObj.has("displayMessage") && errorsObj.getString("displayMessage").length() > 0){
						jsonResultObject.setResponseData(errorsObj.getString("message") + " " +errorsObj.getString("displayMessage"));
					}else{
						jsonResultObject.setResponseData(errorsObj.getString("message") + " " + "We're sorry, the site is currently down for maintenance.");
					}
				}else if(errorsObj.has("_")){
					jsonResultObject.setResponseData(errorsObj.getString("_"));
				}
			}
		}

		return jsonResultObject;
	}

}
