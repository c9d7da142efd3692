/*
 * Builds a StockPortfolio, one holding within a brokerage portfolio, from a holding's JSON text.
 * The stock's own fields come from StockJsonFactory.parse on the same text. This method then adds
 * the portfolio id supplied by the caller, plus cost, quantity, value and gain figures read from
 * the holding object.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.StockPortfolio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A factory class responsible for converting a Portfolio JSON response to a StockPortfolio
 */
public class PortfolioHoldingJsonFactory
{
    private static final String JSON_TAG_QUOTE_TYPE = "quoteType";
    private static final String JSON_TAG_UNIT_COST = "unitCost";
    private static final String JSON_TAG_UNIT_BASELINE_COST = "unitBaselineCost";
    private static final String JSON_TAG_MANUAL_ENTRY_COST_BASIS = "manualEntryCostBasis";
    private static final String JSON_TAG_UNIT_COST_CURRENCY = "unitCostCurrency";
    private static final String JSON_TAG_UNITS = "units";
    private static final String JSON_TAG_VALUE = "value";
    private static final String JSON_TAG_GAIN = "gain";
    private static final String JSON_TAG_GAIN_PERCENT = "gainPercent";
    private static final String JSON_TAG_COST_BASIS = "costBasis";
    private static final String JSON_TAG_DAY_GAIN = "dayGain";

    /**
     * Parses a Portfolio JSON response object to a StockPortfolio object
     * @param stock_portfolio_id The portfolio ID of the broker that holds the portfolio
     * @return a StockPortfolio object
     * @throws JSONException
     */
    public static StockPortfolio parse(String jsonString, String stock_portfolio_id) throws JSONException
    {
        // The text is parsed here and again inside StockJsonFactory.parse, so invalid JSON throws
        // from this first line.
        JSONObject holdingObject = new JSONObject(jsonString);

        StockPortfolio holding = new StockPortfolio(StockJsonFactory.parse(jsonString));
        holding.setPortfolioId(stock_portfolio_id);
        // optDouble yields NaN, not 0, for each missing or non-numeric figure set below, so a NaN
        // check is what tells an absent value apart from a real one.
        holding.setUnitCost(holdingObject.optDouble(JSON_TAG_UNIT_COST));
        holding.setUnitBaselineCost(holdingObject.optDouble(JSON_TAG_UNIT_BASELINE_COST));
        holding.setManualEntryCostBasis(holdingObject.optDouble(JSON_TAG_MANUAL_ENTRY_COST_BASIS));
        // Currency and quote type default to null when missing.
        holding.setUnitCostCurrency(holdingObject.optString(JSON_TAG_UNIT_COST_CURRENCY, null));
        holding.setUnits(holdingObject.optDouble(JSON_TAG_UNITS));
        holding.setQuoteType(holdingObject.optString(JSON_TAG_QUOTE_TYPE, null));
        holding.setValue(holdingObject.optDouble(JSON_TAG_VALUE));
        // The gain key is stored through setGainNet.
        holding.setGainNet(holdingObject.optDouble(JSON_TAG_GAIN));
        holding.setGainPercent(holdingObject.optDouble(JSON_TAG_GAIN_PERCENT));
        holding.setCostBasis(holdingObject.optDouble(JSON_TAG_COST_BASIS));
        holding.setDayGain(holdingObject.optDouble(JSON_TAG_DAY_GAIN));

        return holding;
    }
}
