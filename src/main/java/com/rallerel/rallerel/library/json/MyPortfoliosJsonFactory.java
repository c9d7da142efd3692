package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.MyPortfolioObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A factory class responsible for converting a MyPortfolios JSON response to a
 * JsonResultObject that contains the data.
 */
public class MyPortfoliosJsonFactory
{
    private static final String JSON_TAG_MANUAL = "manual";
    private static final String JSON_TAG_SOURCES = "sources";

    /**
     * Parses a MyPortfolios JSON response object to a JsonResultObject contianing a
     * list of MyPortfolioObject objects
     *
     * @return A JsonResultObject with a list of MyPortfolioObject objects
     */
    public static JsonResultObject parse(String jsonString) throws JSONException
    {
        // Manual portfolios come first in the list, then broker sources. A missing key contributes
        // nothing, so the result code is always 0, even for an empty list. A key that is present
        // but not an array throws.
        JsonResultObject jsonResultObject = new JsonResultObject();

        JSONObject jsonObject = new JSONObject(jsonString);
        ArrayList<MyPortfolioObject> returner = new ArrayList<MyPortfolioObject>();

        if(jsonObject.has(JSON_TAG_MANUAL))
        {
            returner.addAll(MyPortfolioJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_MANUAL),true));
        }

        if(jsonObject.has(JSON_TAG_SOURCES))
        {
            returner.addAll(MyPortfolioJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_SOURCES),false));
        }

        jsonResultObject.setResponseData(returner);
        jsonResultObject.setResultCode(0);

        return jsonResultObject;
    }
}
