/*
 * Interprets the reply to a notification settings change. A success key gives result code 0 with
 * no response data. Anything else gives code 1 with the server's error string, or a generic
 * message when that string is absent or empty.
 */
package com.rallerel.rallerel.library.json;

import com.galleren.library.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsEditJsonFactory
{
    private static final String JSON_TAG_ERROR = "error";
    private static final String JSON_TAG_SUCCESS = "success";

    public static JsonResultObject parse(String jsonString) throws JSONException
    {
        JsonResultObject resultObject = new JsonResultObject();

        // Logs the raw response text at debug level before parsing, so malformed JSON still
        // appears in the log even though the constructor below then throws.
        LogHelper.d("Settings", "NotificationEditJSONFACTORY: " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);

        if(jsonObject.has(NotificationsEditJsonFactory.JSON_TAG_SUCCESS))
        {
            resultObject.setResultCode(0);
        }
        else
        {
            if(jsonObject.has(NotificationsEditJsonFactory.JSON_TAG_ERROR))
            {
                String message = jsonObject.getString(NotificationsEditJsonFactory.JSON_TAG_ERROR);
                if((message != null) && (message.length() > 0))
                {
                    resultObject.setResponseData(message);
                }
                else
                {
                    resultObject.setResponseData("Oops! Something went wrong while processing your request.  Let us know at support@mail.example.");
                }
            }
            else
            {
                resultObject.setResponseData("Oops! Something went wrong while processing your request.  Let us know at support@mail.example.");
            }

            resultObject.setResultCode(1);
        }

        return resultObject;
    }
}
