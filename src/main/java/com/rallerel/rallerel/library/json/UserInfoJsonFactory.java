package com.rallerel.rallerel.library.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJsonFactory {
	private static final String JSON_TAG_INFO = "info";
	private static final String JSON_TAG_OBFUSCATED = "obfuscated";
	private static final String JSON_TAG_USERNAME = "username";
	private static final String JSON_TAG_USEREMAIL = "userEmail";
	
    /**
     * Parses the raw JSON data & picks out the things needed
    */
    public static ArrayList<String> parse(String jsonString) throws JSONException {
    	ArrayList<String> userInformation = new ArrayList<String>();
        JSONObject dataObject = new JSONObject(jsonString);
        JSONObject infoObject = dataObject.getJSONObject(JSON_TAG_INFO);
        userInformation.add(infoObject.optString(JSON_TAG_OBFUSCATED, null));
        userInformation.add(infoObject.optString(JSON_TAG_USERNAME, "N/A"));
        userInformation.add(infoObject.optString(JSON_TAG_USEREMAIL, "N/A"));
        return userInformation;
    }
}
