/*
 * Builds a Portfolio with its holdings and balances from portfolio JSON text. The id, source
 * display name and holdings array are required and throw when missing, while the name and balance
 * figures are optional. Each holding element is handed as text to PortfolioHoldingJsonFactory
 * together with this portfolio's id. Holdings that fail to parse are dropped without stopping the
 * rest.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.Portfolio;
import com.rallerel.rallerel.library.model.StockPortfolio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A factory class responsible for converting a Portfolio JSON response to a
 * Portfolio that contains the data.
 */
public class PortfolioJsonFactory
{
    private static final String JSON_TAG_ID = "id";
    private static final String JSON_TAG_NAME = "name";
    private static final String JSON_TAG_SOURCE_DISPLAY_NAME = "sourceDisplayName";
    private static final String JSON_TAG_CASH_BALANCE = "cashBalance";
    private static final String JSON_TAG_MARGIN_BALANCE = "marginBalance";
    private static final String JSON_TAG_SHORT_BALANCE = "shortBalance";
    private static final String JSON_TAG_TOTAL_BALANCE = "totalBalance";
    private static final String JSON_TAG_TODAYS_CHANGE = "todaysChange";
    private static final String JSON_TAG_TODAYS_CHANGE_PERCENT = "todaysChangePercent";
    private static final String JSON_TAG_HOLDINGS = "holdings";


    /**
     * Parses a Portfolio JSON response object to a Portfolio object
     *
     * @return a Portfolio object
     */
    public static Portfolio parse(String jsonString) throws JSONException
    {
        JSONObject portfolioObject = new JSONObject(jsonString);

        Portfolio portfolio = new Portfolio();
        // The id is set before the holdings loop because each holding is tagged with
        // portfolio.getId().
        portfolio.setId(portfolioObject.getString(JSON_TAG_ID));
        portfolio.setSourceDisplayName(portfolioObject.getString(JSON_TAG_SOURCE_DISPLAY_NAME));
        // Gets the individual holdings out of the json object
        JSONArray holdingsArray = portfolioObject.getJSONArray(JSON_TAG_HOLDINGS);
        for(int i = 0; i < holdingsArray.length(); i++)
        {
            StockPortfolio stockPortfolio;
            try
            {
                // Re-serialising each element with toString lets the holding parser take a string.
                // A failing element is skipped, so a portfolio of five holdings with one bad entry
                // ends with four.
                stockPortfolio = PortfolioHoldingJsonFactory.parse(holdingsArray.get(i).toString(), portfolio.getId());
                portfolio.getHoldings().add(stockPortfolio);
            } catch (JSONException e){}
        }

        // A missing name stays null here, while missing or non-numeric balances below become NaN
        // through optDouble.
        portfolio.setName(portfolioObject.optString(JSON_TAG_NAME, null));
        portfolio.setCashBalance(portfolioObject.optDouble(JSON_TAG_CASH_BALANCE));
        portfolio.setMarginBalance(portfolioObject.optDouble(JSON_TAG_MARGIN_BALANCE));
        portfolio.setShortBalance(portfolioObject.optDouble(JSON_TAG_SHORT_BALANCE));
        portfolio.setTotalBalance(portfolioObject.optDouble(JSON_TAG_TOTAL_BALANCE));
        portfolio.setTodaysChange(portfolioObject.optDouble(JSON_TAG_TODAYS_CHANGE));
        portfolio.setTodaysChangePercent(portfolioObject.optDouble(JSON_TAG_TODAYS_CHANGE_PERCENT));

        return portfolio;
    }
}
