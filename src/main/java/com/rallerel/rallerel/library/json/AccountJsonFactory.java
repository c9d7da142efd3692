/*
 * Turns one account response string into an Account. The 'holdingsdatalight' object supplies
 * portfolios, performance totals, watchlists, position counts and news. Top-level keys supply
 * chart asset URLs, analytics, advice, the performance chart string and market quotes. Most
 * sections are read in their own try block, so a missing or malformed section leaves that part of
 * the Account at its default and parsing goes on. Only an unparseable document, a missing holdings
 * object or portfolios array, or a 'quotes' value that is not an object ends the call with
 * JSONException. Entries go to the per-type factories, and the gainers-and-losers step runs once
 * the other sections are loaded.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.News;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.model.analytics.AnalyticsAssetAlloc;
import com.rallerel.rallerel.library.model.analytics.AnalyticsDividends;
import com.rallerel.rallerel.library.model.analytics.AnalyticsGeoAlloc;
import com.rallerel.rallerel.library.model.analytics.AnalyticsRisk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsonFactory {
	private final static String JSON_TAG_HOLDINGS_DATA_LIGHT = "holdingsdatalight";
	private final static String JSON_TAG_PORTFOLIOS = "portfolios";
	private final static String JSON_TAG_PERFORMANCE = "performance";
	private final static String JSON_TAG_WATCHLISTS = "watchlists";
	private final static String JSON_TAG_POSITIONS = "positions";
	private final static String JSON_TAG_TOTAL_BALANCE = "totalBalance";
	private final static String JSON_TAG_CASH_BALANCE = "cashBalance";
	private final static String JSON_TAG_TODAYS_CHANGE = "todaysChange";
	private final static String JSON_TAG_TODAYS_CHANGE_PERCENT = "todaysChangePercent";
	private final static String JSON_TAG_YESTERDAYS_TOTAL_VALUE = "yTotalValue";
	private final static String JSON_TAG_NEWS = "relatednews";
	private final static String JSON_TAG_ANALYTICS = "analyticsdata";
	private final static String JSON_TAG_ADVICE = "recommendationsdata";
	private final static String JSON_TAG_PERFORMANCE_CHART = "performancechartdata";
	private final static String JSON_TAG_VERSIONS = "versions";
	private final static String JSON_TAG_CHARTING = "charting";
	private final static String JSON_TAG_CHAT_JAVASCRIPT_URL = "chartsJsUrl";
	private final static String JSON_TAG_CHANGE_PERCENT = "changePercent";
	private final static String JSON_TAG_JS_URL = "js";
	private final static String JSON_TAG_CSS_URL = "css";
	private final static String JSON_TAG_HTML_URL = "html";
	private final static String JSON_TAG_QUOTES = "quotes";

	public static Account parse(String jsonResponse) throws JSONException {
		JSONObject jsonparser = new JSONObject(jsonResponse);
		JSONObject holdingsdatalightObj = jsonparser
				.getJSONObject(JSON_TAG_HOLDINGS_DATA_LIGHT);

		Account account = new Account();
		
		// The nested 'versions.charting' block takes precedence, and the flat 'chartsJsUrl' key is
		// read only when 'versions' is absent. The js, css and html URLs are set independently, so
		// a charting object with only 'js' leaves the CSS and HTML URLs unset.
		if(jsonparser.has(JSON_TAG_VERSIONS)){
			try{
				JSONObject versions = jsonparser.getJSONObject(JSON_TAG_VERSIONS);
				if(versions!=null){
					if(versions.has(JSON_TAG_CHARTING)){
						JSONObject charting = versions.getJSONObject(JSON_TAG_CHARTING);
						if(charting!=null){
							if(charting.has(JSON_TAG_JS_URL)){
								account.setChartsJavascriptUrl(charting.getString(JSON_TAG_JS_URL));
							}
							if(charting.has(JSON_TAG_CSS_URL)){
								account.setSVGChartCSSUrl(charting.getString(JSON_TAG_CSS_URL));
							}
							if(charting.has(JSON_TAG_HTML_URL)){
								account.setSVGChartHTMLUrl(charting.getString(JSON_TAG_HTML_URL));
							}
							
						}
					}					
				}
			}catch (JSONException e) {
			}
		}else if (jsonparser.has(JSON_TAG_CHAT_JAVASCRIPT_URL)) {
			try {
				account.setChartsJavascriptUrl(jsonparser
						.getString(JSON_TAG_CHAT_JAVASCRIPT_URL));
			} catch (JSONException e) {
			}
		}

		JSONArray portfolioListArray = holdingsdatalightObj
				.getJSONArray(JSON_TAG_PORTFOLIOS);
		// A portfolio entry that fails to parse is skipped and later entries still load, so the
		// list can be shorter than the array.
		for (int index = 0; index < portfolioListArray.length(); index++) {
			try {
				account.getPortfolios().add(PortfolioJsonFactory.parse(portfolioListArray.get(index).toString()));
			} catch (JSONException e) {
			}
		}

		try {
			JSONObject performanceObj = holdingsdatalightObj
					.getJSONObject(JSON_TAG_PERFORMANCE);

			// optDouble yields NaN for a missing or non-numeric key, so each absent performance
			// figure becomes NaN rather than zero.
			account.setYesterdaysTotalValue(performanceObj
					.optDouble(JSON_TAG_YESTERDAYS_TOTAL_VALUE));
			account.setTotalBalance(performanceObj
					.optDouble(JSON_TAG_TOTAL_BALANCE));
			account.setTodaysChange(performanceObj
					.optDouble(JSON_TAG_TODAYS_CHANGE));
			account.setTodaysChangePercent(performanceObj
					.optDouble(JSON_TAG_TODAYS_CHANGE_PERCENT));
			account.setCashBalance(performanceObj.optDouble(JSON_TAG_CASH_BALANCE));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray watchlistListArray = holdingsdatalightObj
					.getJSONArray(JSON_TAG_WATCHLISTS);
			for (int index = 0; index < watchlistListArray.length(); index++) {
				try {
					account.getWatchlists().add(WatchlistJsonFactory.parse(watchlistListArray.get(index).toString()));
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}

		// Each key of the positions object maps to an integer count. A value that is not an
		// integer throws out of the loop, so positions stored before that key stay and the
		// remaining keys are not read.
		try {
			JSONObject positionsObj = holdingsdatalightObj
					.getJSONObject(JSON_TAG_POSITIONS);
			Iterator<?> keys = positionsObj.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				account.getPositions().put(key, positionsObj.getInt(key));
			}
		} catch (JSONException e) {
		}

		try {
			JSONArray newsArrayList = holdingsdatalightObj
					.getJSONArray(JSON_TAG_NEWS);
			// The ticker list is built after positions are loaded, so the news parser sees the
			// account's held tickers; moving this section above positions would change that input.
			String tickerList = account.getSimpleTickerPositions();
			for (int i=0;i< newsArrayList.length();i++) {
				try {
					News news = NewsJsonFactory.parse(
							newsArrayList.get(i).toString(),
							tickerList);
					
					// Only news tied to a non-empty ticker is kept.
					if(news.getTicker() != null && !news.getTicker().equalsIgnoreCase(""))
					account.getNews().add(news);
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		
		try{
			// A missing 'analyticsdata' object throws here and is ignored, which leaves every
			// analytics field unset.
			loadingAnalyticsDataWasSuccessful(jsonparser.getJSONObject(JSON_TAG_ANALYTICS), account);
		}catch(JSONException e){}

		try {
			JSONArray JSONAdvices = jsonparser.getJSONArray(JSON_TAG_ADVICE);
			for (int i=0;i<JSONAdvices.length();i++) {
				try {
					Advice advice = AdviceJsonFactory.parse(JSONAdvices
							.getJSONObject(i));
					account.getAdvices().add(advice);
					// Sorting after each insert keeps hidden advices after visible ones. The list
					// sort is stable and the comparator ties same-visibility items, so server
					// order is kept within each group.
					Collections.sort(account.getAdvices(),
							new AdviceComparator());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {}
		
		try{
			account.setPerformanceChartJsonResponseString(jsonparser.getString(JSON_TAG_PERFORMANCE_CHART));
		}catch(JSONException e){}

		account.setUpGainersAndLosers();
		
		// Unlike the other optional sections, a 'quotes' value that is not an object propagates
		// JSONException to the caller.
		if(jsonparser.has(JSON_TAG_QUOTES)){
			JSONObject quotes = jsonparser.getJSONObject(JSON_TAG_QUOTES);
			account.setTopMarketQuotes(getTopMarketQuotes(quotes));
		}
		
		return account;
	}
	
	/**
	 * Builds one StockPortfolio per quote key, with the key as ticker, in the object's key
	 * iteration order. A missing changePercent, or a value that cannot be read, becomes NaN, so
	 * every key yields an entry.
	 */
	private static ArrayList<StockPortfolio> getTopMarketQuotes(JSONObject quotesObject){
		ArrayList<StockPortfolio> _return = new ArrayList<StockPortfolio>();
		Iterator<?> myIt = quotesObject.keys();
		while(myIt.hasNext()){
			String key = myIt.next().toString();
			StockPortfolio quote = new StockPortfolio();
			quote.setTicker(key);
			try{
				JSONObject value = quotesObject.getJSONObject(key);
				if(value.has(JSON_TAG_CHANGE_PERCENT)){
					quote.setChangePercent(value.getDouble(JSON_TAG_CHANGE_PERCENT));
				}else{
					quote.setChangePercent(Double.NaN);
				}
			}catch(JSONException e){
				e.printStackTrace();
				quote.setChangePercent(Double.NaN);
			}
			_return.add(quote);
		}
		return _return;
	}

	/**
	 * Stores the raw analytics JSON first, then builds each of the four chart models only for the
	 * keys present, with the axis labels for each. They are built in the order risk, geography,
	 * asset class, dividends. A JSONException in one stops the later ones, but models already set
	 * stay on the account.
	 */
	private static void loadingAnalyticsDataWasSuccessful(JSONObject jsonResponse, Account account){
		if (jsonResponse != null) {
			try {
				account.setAnalyticsJsonResponseString(jsonResponse.toString());
				if (jsonResponse.has("risk")) {
					AnalyticsRisk risk = new AnalyticsRisk(
							jsonResponse.getJSONObject("risk"), "Beta Range",
							"Percentage of Users");
					account.setAnalyticsRisk(risk);
				}
				if (jsonResponse.has("geographicAllocation")) {
					AnalyticsGeoAlloc geoAlloc = new AnalyticsGeoAlloc(
							jsonResponse.getJSONObject("geographicAllocation"),
							"Geographic Area", "% of Portfolio");
					account.setAnalyticsGeoAlloc(geoAlloc);
				}
				if (jsonResponse.has("assetAllocation")) {
					AnalyticsAssetAlloc assetAlloc = new AnalyticsAssetAlloc(
							jsonResponse.getJSONObject("assetAllocation"),
							"Asset Class", "% of Portfolio");
					account.setAnalyticsAssetAlloc(assetAlloc);
				}
				if (jsonResponse.has("dividends")) {
					AnalyticsDividends dividends = new AnalyticsDividends(
							jsonResponse.getJSONObject("dividends"),
							"Quarter and Year", "Dividends Paid");
					account.setAnalyticsDividends(dividends);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Orders visible advices before hidden ones: with A visible and B hidden, compare(A, B)
	 * returns -1 and compare(B, A) returns 1. Two advices with the same hidden flag compare equal.
	 */
	public static class AdviceComparator implements Comparator<Advice> {
		@Override
		public int compare(Advice arg0, Advice arg1) {
			return (arg0.isHidden() == arg1.isHidden()) ? 0
					: (arg0.isHidden() ? 1 : -1);
		}
	}
}
