/*
 * Converts brokerage recommendation entries from JSON into RecommendedBrokerage objects, one at a
 * time or as a whole array. Display text, logo and account-opening links, estimated fee and
 * savings are copied as strings. The optional detail and main arrays are delegated to
 * AdviceDetailJsonFactory. The tracking event is read by TrackingEventJsonFactory from the same
 * entry object.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.json.advice.AdviceDetailJsonFactory;
import com.rallerel.rallerel.library.json.advice.TrackingEventJsonFactory;
import com.rallerel.rallerel.library.model.advice.RecommendedBrokerage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedBrokeragesJsonFactory
{
    private static final String JSON_TAG_HIGHLIGHT_LABEL = "highlightLabel";
    private static final String JSON_TAG_HIGHLIGHT = "highlight";
    private static final String JSON_TAG_SECONDARY = "secondary";
    private static final String JSON_TAG_SPECIAL_OFFER = "specialOffers";
    private static final String JSON_TAG_SECONDARY_LABEL = "secondaryLabel";
    private static final String JSON_TAG_NAME = "name";
    private static final String JSON_TAG_LOGO_URL = "logoURL";
    private static final String JSON_TAG_ACCOUNT_OPEN_URL = "accountOpenURL";
    private static final String JSON_TAG_DETAIL = "detail";
    private static final String JSON_TAG_MAIN = "main";
    private static final String JSON_TAG_REC_BRO_ESTIMATEFEE = "estimatedFee";
    private static final String JSON_TAG_REG_BRO_SAVINGS = "savings";

    /**
     * Parses a RecommendedBrokerage JSON response object to a RecommendedBrokerage object
     */
    public static RecommendedBrokerage parse(JSONObject jsonObject) throws JSONException
    {

        RecommendedBrokerage recommBrokerage = new RecommendedBrokerage();
        // optString stores an empty string for each missing text field, so these setters receive a
        // string even when the key is absent.
        recommBrokerage.setLogoUrl(jsonObject.optString(JSON_TAG_LOGO_URL));
        recommBrokerage.setHighlight(jsonObject.optString(JSON_TAG_HIGHLIGHT));
        recommBrokerage.setSecondary(jsonObject.optString(JSON_TAG_SECONDARY));
        recommBrokerage.setSpecialOffers(jsonObject.optString(JSON_TAG_SPECIAL_OFFER));
        recommBrokerage.setSecondaryLabel(jsonObject.optString(JSON_TAG_SECONDARY_LABEL));
        recommBrokerage.setHighlightLabel(jsonObject.optString(JSON_TAG_HIGHLIGHT_LABEL));
        recommBrokerage.setName(jsonObject.optString(JSON_TAG_NAME));
        recommBrokerage.setAccountOpenUrl(jsonObject.optString(JSON_TAG_ACCOUNT_OPEN_URL));
        // detail and main are parsed only when present, and getJSONArray throws if either holds a
        // non-array value. An absent key leaves that advice list unset.
        if(jsonObject.has(JSON_TAG_DETAIL))
        {
            recommBrokerage.setAdviceDetails(AdviceDetailJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_DETAIL)));
        }
        if(jsonObject.has(JSON_TAG_MAIN))
        {
            recommBrokerage.setAdviceMain(AdviceDetailJsonFactory.parseArray(jsonObject.getJSONArray(JSON_TAG_MAIN)));
        }
        // The whole entry object, not a nested value, is passed to the tracking parser.
        recommBrokerage.setTrackingEvent(TrackingEventJsonFactory.parse(jsonObject));
        recommBrokerage.setEstimatedFee(jsonObject.optString(JSON_TAG_REC_BRO_ESTIMATEFEE));
        recommBrokerage.setSavings(jsonObject.optString(JSON_TAG_REG_BRO_SAVINGS));

        return recommBrokerage;
    }

    /**
     * Parses a RecommendedBrokerage JSON array object to a RecommendedBrokerage ArrayList
     * @return a list RecommendedBrokerage objects
     */
    public static ArrayList<RecommendedBrokerage> parseArray(JSONArray jsonArray) throws JSONException
    {
        ArrayList<RecommendedBrokerage> returner = new ArrayList<RecommendedBrokerage>();

        // Entries are parsed in array order. One non-object element or one failing entry throws
        // out of the loop, so no partial list is returned.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            returner.add(RecommendedBrokeragesJsonFactory.parse(jsonArray.getJSONObject(i)));
        }

        return returner;
    }
}
