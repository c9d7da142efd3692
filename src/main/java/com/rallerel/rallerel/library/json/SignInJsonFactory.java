/*
 * Turns a sign-in response into a JsonResultObject. With a success key, the result code is 0 and
 * the response data is the user token when one is present. Otherwise the code is 1 and the
 * response data is a user-facing error message chosen from the error object.
 */
package com.rallerel.rallerel.library.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInJsonFactory
{
    private static final String JSON_TAG_USER = "user";
    private static final String JSON_TAG_OBFUSCATED = "obfuscated";
    private static final String JSON_TAG_USERNAME = "userName";
    private static final String JSON_TAG_PASSWORD = "password";
    private static final String JSON_TAG_UNDERLINE = "_";

    /**
     * Parses a SignIn JSON response object to a JsonResultObject
     *
     * @return a JsonResultObject holding the obfuscated token or an error message
     */
    public static JsonResultObject parse(String jsonString) throws JSONException
    {
        JsonResultObject jsonResultObject = new JsonResultObject();
        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.has("success"))
        {
            JSONObject successObj = jsonObject.getJSONObject("success");
            // try to get the obfuscated token
            if (successObj != null && successObj.has(JSON_TAG_USER))
            {
                JSONObject userObject = successObj.getJSONObject(JSON_TAG_USER);
                // A missing user or token key still yields code 0, with the response data left
                // unset.
                if(userObject != null && userObject.has(JSON_TAG_OBFUSCATED)){
                    try
                    {
                        jsonResultObject.setResponseData(userObject.getString(JSON_TAG_OBFUSCATED));
                    }catch(Exception e){}
                }
            }

            jsonResultObject.setResultCode(0);
        }
        else
        {
            jsonResultObject.setResultCode(1);
            String errorMessage = "Oops! Something went wrong while processing your request.  Let us know at support@mail.example.";

            // Error keys are checked in a fixed order: userName first, then password, then a
            // non-null "_" message. An error naming both userName and password therefore reports
            // the username message.
            try{
                // A response without an error object makes getJSONObject throw, and the catch
                // below keeps the generic message.
                JSONObject errorObject = jsonObject.getJSONObject("error");
                if(errorObject.has(JSON_TAG_USERNAME)){
                    errorMessage = "Sorry, but we don't recognize your username.";
                }
                else if(errorObject.has(JSON_TAG_PASSWORD)){
                    errorMessage = "Sorry, but your password doesn't match your username.";
                }else if(errorObject.has(JSON_TAG_UNDERLINE) && !errorObject.isNull(JSON_TAG_UNDERLINE)){
                    errorMessage = errorObject.getString(JSON_TAG_UNDERLINE);
                }
            }catch(JSONException e){
                // If we don't get the message for errors we still send back the generalized one above
                e.printStackTrace();
            }

            jsonResultObject.setResponseData(errorMessage);
        }

        return jsonResultObject;
    }

}
