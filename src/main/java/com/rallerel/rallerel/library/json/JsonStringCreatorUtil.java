/*
 * Builds the JSON parameter strings sent with service requests. Most methods nest an action's
 * parameters under its action name, such as holdingsdatalight, relatednews, brokeragelist, quotes,
 * stockchartdata or performancechartdata, in one top-level object, and return its toString. A
 * single request can name several actions, as the overview and quote methods do. The
 * edit-cost-basis and add-manual-portfolio methods instead put their fields at the top level. The
 * class keeps no state; its methods share only key constants, and any JSONException from put
 * propagates to the caller.
 */
package com.rallerel.rallerel.library.json;

import com.galleren.library.utils.DateFormatterUtils;
import com.rallerel.rallerel.library.model.StockPortfolio;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringCreatorUtil {


	private static final String PARAMETER_NAME_KEYWORD = "keyword";    // keyword could be ticker
	private static final String PARAMETER_NAME_LIMIT = "limit";    // number of news stories to
	// fetch per API call
	private static final String PARAMETER_NAME_TOPICS = "topics";         // ask the providers for
	// topics
	private static final String PARAMETER_NAME_DATE_FROM = "dateFrom";
	private static final String PARAMETER_NAME_DATE_TO = "dateTo";

	private static final int PARAMETER_VALUE_LIMIT = 11;    // stories fetched per API call
	private static final int PARAMETER_VALUE_TOPICS_INFO = 1;

	/**
	 * All three brokerage-list flags are sent as the string "0", not as numbers.
	 */
	private static final String ACTION_VALUE_HIDE_ACCOUNT_NUM_BROKERAGES = "0";
	private static final String ACTION_VALUE_HIDE_TOP_BROKERAGES = "0";
	//hide brokerages that are in beta
	private static final String ACTION_VALUE_HIDE_BETA_BROKERAGES = "0";

	private static final String ACTION_NAME_HIDE_ACCOUNT_NUM_BROKERAGES = "hideAccountNumBrokerages";
	private static final String ACTION_NAME_HIDE_TOP_BROKERAGES = "numTopBrokeragesPrepend";
	//hide brokerages that are in beta
	private static final String ACTION_NAME_HIDE_BETA_BROKERAGES = "hideBetaBrokerages";

	private static final String ACTION_NAME_ADVICE = "recommendationsdata";
	private static final String ACTION_NAME_HOLDINGS_DATA_LIGHT = "holdingsdatalight";
	private static final String ACTION_NAME_ANALYTICS = "analyticsdata";
	private static final String ACTION_NAME_PERFORMANCE_CHART_DATA = "performancechartdata";
	private static final String ACTION_NAME_BROKERAGE_LIST = "brokeragelist";
	private static final String ACTION_NAME_RELATED_NEWS = "relatednews";
	private static final String ACTION_PARAM_RELATED_NEWS = "withrelatednews";
	private static final String ACTION_NAME_GET_STOCK_CHART_DATA = "stockchartdata";
	/**
	 * Has the same value as ACTION_NAME_PERFORMANCE_CHART_DATA, just as ACTION_NAME_GET_STOCK_DATA
	 * and ACTION_QUOTES are both quotes, so either constant builds the same action key.
	 */
	private static final String ACTION_NAME_GET_PERF_CHART_DATA = "performancechartdata";

	public static final String ADD_MP_PORTFOLIO_NAME = "name";
	public static final String ADD_MP_BALANCES = "balances";
	public static final String ADD_MP_SECURITIES_JSON = "securities";
	public static final String ADD_MP_CASH_BALANCE = "cashBalance";
	public static final String ADD_MP_SEC_COST_BASIS = "costBasis";
	public static final String ADD_MP_SEC_TICKER = "ticker";
	public static final String ADD_MP_SEC_UNITS = "units";

	private static final String ACTION_NAME_GET_STOCK_DATA = "quotes";
	private static final String ACTION_STOCK_DATA = "stockdata";
	private static final String ACTION_QUOTES = "quotes";

	private static final String JSON_TAG_FROM_CHART_DATA = "from";
	private static final String JSON_TAG_TO_CHART_DATA = "to";
	private static final String JSON_TAG_PERIOD = "period";
	private static final String JSON_TAG_INTRA = "intra";

	private static final String JSON_TAG_SECURITIES = "securities";
	private static final String JSON_TAG_TICKER = "ticker";
	private static final String JSON_TAG_COST_BASIS = "costBasis";

	/**
	 * The plural key carries tickers for the quotes and chart requests. The singular key below is
	 * used only by the stockdata action.
	 */
	private static final String JSON_TAG_PREFIXED_TICKERS = "prefixedTickers";
	private static final String JSON_TAG_PREFIXED_TICKER = "prefixedTicker";

	private static final String JSON_TAG_PREFIXED_TICKER_STOCK_CHART_DATA = "prefixedTickers";
	private static final String JSON_TAG_PREFIXED_TICKER_PERF_CHART_DATA = "prefixedTickers";

	public static String getJsonParameterForOverviewDataService(boolean includeHoldingsDataOnly) throws
			JSONException {

		JSONObject jsonParameterObj = new JSONObject();

		// The light variant asks only for holdings data, with no news, advice, analytics, chart
		// data or index quotes.
		if(includeHoldingsDataOnly) {
			jsonParameterObj.put(ACTION_NAME_HOLDINGS_DATA_LIGHT, "{}");
		} else {
			JSONObject newsStatParams = new JSONObject();
			// The full variant asks for holdings with related news and limit 20. It also requests
			// advice, analytics and performance chart data, each with an empty parameter object.
			newsStatParams.put(ACTION_PARAM_RELATED_NEWS, 1);
			newsStatParams.put(PARAMETER_NAME_LIMIT, 20);
			jsonParameterObj.put(ACTION_NAME_HOLDINGS_DATA_LIGHT, newsStatParams);

			jsonParameterObj.put(ACTION_NAME_ADVICE, new JSONObject());
			jsonParameterObj.put(ACTION_NAME_ANALYTICS, new JSONObject());
			jsonParameterObj.put(ACTION_NAME_PERFORMANCE_CHART_DATA, new JSONObject());
			JSONObject quotesArrayParams = new JSONObject();
			// The three index tickers go in one comma-separated string, not a JSON array, under
			// the same key that single-ticker quote requests use.
			String marketIndices = "INDEX:DJI,INDEX:SPX,INDEX:NASX";
			quotesArrayParams.put(JSON_TAG_PREFIXED_TICKERS, marketIndices);
			jsonParameterObj.put(ACTION_QUOTES, quotesArrayParams);
		}

		return jsonParameterObj.toString();
	}

	public static String getJsonParameterForLoadMoreNewsService(String ticker, String dateTo, String dateFrom) throws
			JSONException {

		// Note the argument order: dateTo comes before dateFrom. The relatednews action always
		// holds keyword, limit 11 and topics 1.
		JSONObject newsParameterObj = new JSONObject();
		newsParameterObj.put(PARAMETER_NAME_KEYWORD, ticker);
		newsParameterObj.put(PARAMETER_NAME_LIMIT, PARAMETER_VALUE_LIMIT);
		newsParameterObj.put(PARAMETER_NAME_TOPICS, PARAMETER_VALUE_TOPICS_INFO);

		// A null bound is left out of the request instead of being sent, so the caller can give
		// either bound, both or neither.
		if (dateTo != null) {
			newsParameterObj.put(PARAMETER_NAME_DATE_TO, dateTo);
		}

		if (dateFrom != null) {
			newsParameterObj.put(PARAMETER_NAME_DATE_FROM, dateFrom);
		}

		JSONObject jsonParameterObj = new JSONObject();
		jsonParameterObj.put(ACTION_NAME_RELATED_NEWS, newsParameterObj);

		return jsonParameterObj.toString();
	}

	public static String getJsonParameterForBrokeragesDataService() throws JSONException {

		JSONObject actionParameterObj = new JSONObject();

		actionParameterObj.put(ACTION_NAME_HIDE_ACCOUNT_NUM_BROKERAGES, ACTION_VALUE_HIDE_ACCOUNT_NUM_BROKERAGES);

		actionParameterObj.put(ACTION_NAME_HIDE_TOP_BROKERAGES, ACTION_VALUE_HIDE_TOP_BROKERAGES);

		// hide brokerages that are in beta
		actionParameterObj.put(ACTION_NAME_HIDE_BETA_BROKERAGES, ACTION_VALUE_HIDE_BETA_BROKERAGES);

		// The three flags are wrapped under brokeragelist as that action's parameters.
		JSONObject jsonParameterObj = new JSONObject();
		jsonParameterObj.put(ACTION_NAME_BROKERAGE_LIST, actionParameterObj);

		return jsonParameterObj.toString();
	}

	public static String getJsonParameterForEditCostBasis(StockPortfolio stock, double newCostBasis)
			throws JSONException {

		JSONObject jsonParameterObj = new JSONObject();

		JSONObject securitiesObj = new JSONObject();
		// Uses the prefixed ticker, unlike the add-manual-portfolio request, which sends the plain
		// ticker.
		securitiesObj.put(JSON_TAG_TICKER, stock.getPrefixedTicker());
		// String concatenation sends the cost basis as a JSON string built by Double.toString. For
		// example, 12.5 becomes "12.5", and 1.0E7 becomes "1.0E7" rather than a plain number.
		securitiesObj.put(JSON_TAG_COST_BASIS, "" + newCostBasis);

		JSONArray securitiesArray = new JSONArray();
		// The array always holds exactly one security, so one call edits one holding.
		securitiesArray.put(securitiesObj);

		jsonParameterObj.put(JSON_TAG_SECURITIES, securitiesArray);

		return jsonParameterObj.toString();
	}

	public static String getJsonParameterForGetStockData(String prefixedTicker) throws JSONException {

		JSONObject jsonParameterObj = new JSONObject();

		JSONObject tickerObj = new JSONObject();
		// A single ticker is sent under the plural key that other requests use for ticker lists.
		tickerObj.put(JSON_TAG_PREFIXED_TICKERS, prefixedTicker);

		jsonParameterObj.put(ACTION_NAME_GET_STOCK_DATA, tickerObj);

		return jsonParameterObj.toString();
	}

	public static String getJsonParameterForGetStockChartData(String prefixedTicker, boolean isStockChartData,
	                                                          String zoomLevelStr) throws JSONException {

		JSONObject jsonParameterObj = new JSONObject();

		JSONObject stockChartDataObj = new JSONObject();

		// Both calendars start at the current time. Only fromDate is moved back, so the range
		// always ends now.
		Calendar toDate = Calendar.getInstance();
		Calendar fromDate = Calendar.getInstance();

		// For stock charts the zoom string sets both granularity and range. Other charts ignore it
		// and get a fixed five-year range with no granularity key.
		if (isStockChartData) {
			if (zoomLevelStr != null) {
				// Granularity: 1d and 3d send intra 1, 1m through 1y send period 1, and 5y and 10y
				// send period 7. 5d matches none of these and gets only a range. Matching ignores
				// case, so "6M" behaves like "6m".
				if (zoomLevelStr.equalsIgnoreCase("1d") || zoomLevelStr.equalsIgnoreCase("3d")) {
					stockChartDataObj.put(JSON_TAG_INTRA, 1);
				} else if (zoomLevelStr.equalsIgnoreCase("1m") || zoomLevelStr.equalsIgnoreCase("3m")
						|| zoomLevelStr.equalsIgnoreCase("6m") || zoomLevelStr.equalsIgnoreCase("1y")) {
					stockChartDataObj.put(JSON_TAG_PERIOD, 1);
				} else if (zoomLevelStr.equalsIgnoreCase("5y") || zoomLevelStr.equalsIgnoreCase("10y")) {
					stockChartDataObj.put(JSON_TAG_PERIOD, 7);
				}

				// Range: for 6m, fromDate becomes six months before now. A null or unrecognised
				// zoom leaves fromDate equal to toDate and sends no granularity key.
				if (zoomLevelStr.equalsIgnoreCase("1d")) {
					fromDate.add(Calendar.DATE, -1);
				} else if (zoomLevelStr.equalsIgnoreCase("3d")) {
					fromDate.add(Calendar.DATE, -3);
				} else if (zoomLevelStr.equalsIgnoreCase("5d")) {
					fromDate.add(Calendar.DATE, -5);
				} else if (zoomLevelStr.equalsIgnoreCase("1m")) {
					fromDate.add(Calendar.MONTH, -1);
				} else if (zoomLevelStr.equalsIgnoreCase("3m")) {
					fromDate.add(Calendar.MONTH, -3);
				} else if (zoomLevelStr.equalsIgnoreCase("6m")) {
					fromDate.add(Calendar.MONTH, -6);
				} else if (zoomLevelStr.equalsIgnoreCase("1y")) {
					fromDate.add(Calendar.YEAR, -1);
				} else if (zoomLevelStr.equalsIgnoreCase("5y")) {
					fromDate.add(Calendar.YEAR, -5);
				} else if (zoomLevelStr.equalsIgnoreCase("10y")) {
					fromDate.add(Calendar.YEAR, -10);
				}
			}
		} else {
			fromDate.add(Calendar.YEAR, -5);
		}

		// A ParseException from formatting is swallowed. If the first call fails, neither date is
		// sent; if only the second fails, only to is sent.
		try {
			stockChartDataObj.put(JSON_TAG_TO_CHART_DATA, DateFormatterUtils.getStringFromDateUsingPattern
					(toDate.getTime(), "yyyy-MM-dd"));
			stockChartDataObj.put(JSON_TAG_FROM_CHART_DATA, DateFormatterUtils.getStringFromDateUsingPattern
					(fromDate.getTime(), "yyyy-MM-dd"));
		} catch (ParseException e) {
		}

		// This line sits outside the try, so the ticker is sent even when both dates are missing.
		stockChartDataObj.put(JSON_TAG_PREFIXED_TICKERS, prefixedTicker);

		jsonParameterObj.put(ACTION_NAME_GET_STOCK_CHART_DATA, stockChartDataObj);

		return jsonParameterObj.toString();

	}

	public static String getJsonParameterForGetPerformanceChartData(String prefixedTicker) throws JSONException {

		JSONObject jsonParameterObj = new JSONObject();
		JSONObject perfChartDataObj = new JSONObject();

		// Only the ticker is sent, with no date range, unlike the stock chart request. This key
		// constant also has the value prefixedTickers.
		perfChartDataObj.put(JSON_TAG_PREFIXED_TICKER_PERF_CHART_DATA, prefixedTicker);
		jsonParameterObj.put(ACTION_NAME_GET_PERF_CHART_DATA, perfChartDataObj);

		return jsonParameterObj.toString();

	}

	public static String getJsonParametersForAddManualPortfolio(String name, String balance,
	                                                            ArrayList<StockPortfolio> securities)
			throws JSONException {

		JSONObject parameterObj = new JSONObject();
		// The name and cash balance are sent as the caller's strings unchanged, with the balance
		// nested under balances.
		parameterObj.put(ADD_MP_PORTFOLIO_NAME, name);
		JSONObject balanceObj = new JSONObject();
		balanceObj.put(ADD_MP_CASH_BALANCE, balance);
		parameterObj.put(ADD_MP_BALANCES, balanceObj);

		JSONArray secArr = new JSONArray();
		JSONObject stockObj;

		for (StockPortfolio s : securities) {
			// Null entries and entries whose ticker is null or empty are skipped. equalsIgnoreCase
			// with an empty string is only an emptiness test.
			if (s != null && s.getTicker() != null && !s.getTicker().equalsIgnoreCase("")) {
				stockObj = new JSONObject();
				stockObj.put(ADD_MP_SEC_TICKER, s.getTicker());

				// NaN units or cost basis are left out, because JSONObject.put rejects NaN with a
				// JSONException. Values that are present go in as JSON numbers.
				if (!Double.isNaN(s.getUnits())) {
					stockObj.put(ADD_MP_SEC_UNITS, s.getUnits());
				}

				if (!Double.isNaN(s.getCostBasis())) {
					stockObj.put(ADD_MP_SEC_COST_BASIS, s.getCostBasis());
				}

				// Worked case: an entry A with units 10 and a NaN cost basis, a null entry and an
				// entry with an empty ticker give a securities array holding one object, with
				// ticker A, units 10 and no costBasis.
				secArr.put(stockObj);
			}
		}

		// If every entry is skipped, an empty securities array is still sent.
		parameterObj.put(ADD_MP_SECURITIES_JSON, secArr);
		return parameterObj.toString();
	}

	/**
	 * Combines two actions in one request for the same ticker: quotes under the plural
	 * prefixedTickers key and stockdata under the singular prefixedTicker key.
	 */
	public static String getJsonParametersForQuotes(String prefixedTicker) throws JSONException {

		JSONObject jsonParameterObj = new JSONObject();

		JSONObject quotesArrayParams = new JSONObject();
		quotesArrayParams.put(JSON_TAG_PREFIXED_TICKERS, prefixedTicker);
		jsonParameterObj.put(ACTION_QUOTES, quotesArrayParams);

		JSONObject companyNewsObj = new JSONObject();
		companyNewsObj.put(JSON_TAG_PREFIXED_TICKER, prefixedTicker);
		jsonParameterObj.put(ACTION_STOCK_DATA, companyNewsObj);

		return jsonParameterObj.toString();
	}
}
