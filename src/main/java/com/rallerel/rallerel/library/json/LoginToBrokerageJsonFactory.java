/*
 * Turns a brokerage sign-in response into a JsonResultObject. A "success" object yields result
 * code 0 with a SigInToBrokerageSucceed that carries whichever of url, message and sourceID are
 * present. Any other response yields code 1, with the error text when the server supplied it.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.SigInToBrokerageSucceed;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginToBrokerageJsonFactory {

    public static JsonResultObject parse(String jsonString) throws JSONException{
        JsonResultObject jsonResultObject = new JsonResultObject();

        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.has("success")){
            JSONObject successObject = jsonObject.getJSONObject("success");
            SigInToBrokerageSucceed sitbs = new SigInToBrokerageSucceed();
            if(successObject.has("url"))
                sitbs.setUrl(successObject.getString("url"));
            if(successObject.has("message"))
                sitbs.setMessage(successObject.getString("message"));
            if(successObject.has("sourceID"))
                sitbs.setSourceID(successObject.getString("sourceID"));
            jsonResultObject.setResultCode(0);
            jsonResultObject.setResponseData(sitbs);
        }

        else{
            //handle error
            jsonResultObject.setResultCode(1);
            // When "error" is absent, or has no non-null "_" entry, the response data is left
            // unset and callers see only code 1.
            if(jsonObject.has("error")){
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if(errorObject.has("_") && !errorObject.isNull("_"))
                    jsonResultObject.setResponseData(errorObject.getString("_"));
            }
        }



        return jsonResultObject;
    }
}
