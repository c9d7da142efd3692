/*
 * Maps one portfolio source entry to a MyPortfolioObject, and maps a whole array of such entries
 * in order. The isManual flag passed in decides which fields are read. Manual entries keep only
 * id, nickname and portfolio count. Linked brokerage entries also carry login state, sync time,
 * graphic, the three credential aliases and the brokerage id.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.MyPortfolioObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPortfolioJsonFactory
{
    private static final String JSON_TAG_ID = "id";
    private static final String JSON_TAG_NICKNAME = "nickName";
    private static final String JSON_TAG_PORTFOLIOS = "portfolios";
    private static final String JSON_TAG_HASVALIDLOGIN = "hasValidLogin";
    private static final String JSON_TAG_LASTSYNCDATE = "lastSyncDate";
    private static final String JSON_TAG_BROKERAGE_GRAPHIC = "brokerageGraphic";
    private static final String JSON_TAG_USERNAME_AIAS = "usernameAlias";
    private static final String JSON_TAG_ACCOUNTNUMBER_ALIAS = "accountNumberAlias";
    private static final String JSON_TAG_PASSWORD_ALIAS = "passwordAlias";
    private static final String JSON_TAG_BROKERAGE_ID = "brokerageId";

    /**
     * Parses a MyPortfolio JSON response object to a MyPortfolio object
     *
     * @return a MyPortfolio object
     */
    public static MyPortfolioObject parse(JSONObject jsonObject, boolean isManual) throws JSONException
    {
        MyPortfolioObject portfolio = new MyPortfolioObject();
        // optString supplies an empty string when id or nickName is missing, instead of throwing.
        portfolio.setId(jsonObject.optString(JSON_TAG_ID));
        portfolio.setNickName(jsonObject.optString(JSON_TAG_NICKNAME));

        // Count how many portfolios this broker has
        if(jsonObject.has(JSON_TAG_PORTFOLIOS) && !jsonObject.isNull(JSON_TAG_PORTFOLIOS))
        {
            portfolio.setPortfolioCount(jsonObject.getJSONArray(JSON_TAG_PORTFOLIOS).length());
        }

        if(!isManual)
        {
            // Missing keys fall back to optBoolean false, optLong 0 for the sync date, and an
            // empty string for each text field.
            portfolio.setHasValidLogin(jsonObject.optBoolean(JSON_TAG_HASVALIDLOGIN));
            portfolio.setLastSyncDate(jsonObject.optLong(JSON_TAG_LASTSYNCDATE));
            portfolio.setBrokerageGraphic(jsonObject.optString(JSON_TAG_BROKERAGE_GRAPHIC));
            portfolio.setUserNameAlias(jsonObject.optString(JSON_TAG_USERNAME_AIAS));
            portfolio.setAccountNumberAlias(jsonObject.optString(JSON_TAG_ACCOUNTNUMBER_ALIAS));
            portfolio.setPasswordAlias(jsonObject.optString(JSON_TAG_PASSWORD_ALIAS));
            portfolio.setBrokerageId(jsonObject.optString(JSON_TAG_BROKERAGE_ID));
        }

        // Flags whether the portfolio was entered manually
        portfolio.setManual(isManual);

        return portfolio;
    }

    /**
     * Parses a MyPortfolio JSON array object to a MyPortfolio ArrayList
     *
     * @return a list MyPortfolio objects
     */
    public static ArrayList<MyPortfolioObject> parseArray(JSONArray jsonArray, boolean isManual) throws JSONException
    {
        ArrayList<MyPortfolioObject> returner = new ArrayList<MyPortfolioObject>();

        // An element that is not a JSON object makes getJSONObject throw, which aborts the whole
        // list rather than skipping that entry. For a valid two-element array, the result holds
        // two objects in array order.
        for(int i = 0; i < jsonArray.length(); i++)
        {
            returner.add(MyPortfolioJsonFactory.parse(jsonArray.getJSONObject(i),isManual));
        }

        return returner;
    }
}
