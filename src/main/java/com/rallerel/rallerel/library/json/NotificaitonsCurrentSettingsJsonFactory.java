/*
 * Reads the user's current notification preferences from a settings response into a CommPref. Each
 * of four preference keys under commPrefs is copied only when present. Each may arrive as a JSON
 * boolean, passed to the setter's boolean form, or as a whole number, passed to its int form. The
 * result code is 0 with the CommPref as response data, or 1 with a user-facing message when
 * commPrefs is absent.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.CommPref;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificaitonsCurrentSettingsJsonFactory
{
    private static final String JSON_TAG_COMMPREF = "commPrefs";
    private static final String JSON_TAG_PORTFOLIO_BRIEFING_WEEKLY = "portfolioBriefingWeekly";
    private static final String JSON_TAG_PORTFOLIO_BRIEFING_WEEKLY_MOBILE = "portfolioBriefingWeeklyMobile";
    private static final String JSON_TAG_PORTFOLIO_MORNING_MOVERS_ALERT = "portfolioMorningMoversAlert";
    private static final String JSON_TAG_PORTFOLIO_MORNING_MOVERS_ALERT_MOBILE = "portfolioMorningMoversAlertMobile";

    public static JsonResultObject parse(String jsonString) throws JSONException
    {
        JsonResultObject resultObject = new JsonResultObject();

        JSONObject jsonObject = new JSONObject(jsonString);

        // Without a commPrefs key, the response is treated as failed and a generic message is
        // returned instead of throwing.
        if(jsonObject.has(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_COMMPREF))
        {
            // When commPrefs holds a non-object value, getJSONObject throws and the exception
            // propagates to the caller.
            JSONObject commObj = jsonObject.getJSONObject(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_COMMPREF);
            // Keys missing from commPrefs leave the corresponding CommPref fields at their initial
            // values.
            CommPref currentPref = new CommPref();
            if(commObj != null)
            {
                if(commObj.has(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_BRIEFING_WEEKLY))
                {
                    // opt returns the raw value. A JSON true or false goes to the boolean setter,
                    // and any other value is cast to Integer for the int setter. A value like 1
                    // therefore works, while a string or decimal raises ClassCastException rather
                    // than JSONException.
                    Object stateObj = commObj.opt(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_BRIEFING_WEEKLY);
                    if(stateObj instanceof Boolean){
                        currentPref.setPortfolioBriefingWeekly(((Boolean)stateObj).booleanValue());
                    }else{
                        currentPref.setPortfolioBriefingWeekly(((Integer)stateObj).intValue());
                    }
                }

                if(commObj.has(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_BRIEFING_WEEKLY_MOBILE))
                {
                    // Same boolean-or-Integer handling as the weekly briefing flag, applied to its
                    // mobile variant.
                    Object stateObj = commObj.opt(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_BRIEFING_WEEKLY_MOBILE);
                    if(stateObj instanceof Boolean){
                        currentPref.setPortfolioBriefingWeeklyMobile(((Boolean)stateObj).booleanValue());
                    }else{
                        currentPref.setPortfolioBriefingWeeklyMobile(((Integer)stateObj).intValue());
                    }
                }

                if(commObj.has(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_MORNING_MOVERS_ALERT))
                {
                    // Same boolean-or-Integer handling, applied to the morning movers alert flag.
                    Object stateObj = commObj.opt(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_MORNING_MOVERS_ALERT);
                    if(stateObj instanceof Boolean){
                        currentPref.setPortfolioMorningMoversAlert(((Boolean)stateObj).booleanValue());
                    }else{
                        currentPref.setPortfolioMorningMoversAlert(((Integer)stateObj).intValue());
                    }
                }

                if(commObj.has(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_MORNING_MOVERS_ALERT_MOBILE))
                {
                    // Same boolean-or-Integer handling, applied to the mobile morning movers alert
                    // flag.
                    Object stateObj = commObj.opt(NotificaitonsCurrentSettingsJsonFactory.JSON_TAG_PORTFOLIO_MORNING_MOVERS_ALERT_MOBILE);
                    if(stateObj instanceof Boolean){
                        currentPref.setPortfolioMorningMoversAlertMobile(((Boolean)stateObj).booleanValue());
                    }else{
                        currentPref.setPortfolioMorningMoversAlertMobile(((Integer)stateObj).intValue());
                    }
                }

                // Success is recorded only after all four keys have been checked, so the returned
                // CommPref is fully populated from what the response held.
                resultObject.setResponseData(currentPref);
                resultObject.setResultCode(0);

            }
            else
            {
                // Code 1 here pairs with a message meant for showing directly to the user.
                resultObject.setResponseData("Data provided is invalid. Please try again and if the problem persists contact our support service.");
                resultObject.setResultCode(1);
            }
        }
        else
        {
            resultObject.setResultCode(1);
            resultObject.setResponseData("Oops! Something went wrong while processing your request.  Let us know at support@mail.example.");
        }

        return resultObject;
    }
}
