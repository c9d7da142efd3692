/*
 * Flattens a tearsheet response into an ordered list of ParcelableNameValuePair rows. Heading rows
 * have SECTION as their name, and each is followed by its label/value rows: first "Detailed Quote"
 * from the quote fields, then Valuation, Income and Balance Sheet from "stockdata". A value that
 * is absent or not numeric drops its row, and getDataItemFromItem converts each stockdata entry. A
 * heading is kept only when at least one row follows it.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.ParcelableNameValuePair;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TearsheetDataJsonFactory {
	/**
	 * Heading rows carry this as their name and the heading text as their value.
	 */
	public static final String SECTION = "section";
	//Quote Data
	private static final String JSON_TAG_QUOTES = "quotes";
	private static final String JSON_TAG_DAILY_LOW = "dailyLow";
	private static final String JSON_TAG_DAILY_HIGH = "dailyHigh";
	private static final String JSON_TAG_52W_LOW = "wk52Low";
	private static final String JSON_TAG_52W_HIGH = "wk52High";
	private static final String JSON_TAG_VOLUME = "volume";
	private static final String JSON_TAG_AVERAGE_VOLUME = "avgVolume";
	private static final String JSON_TAG_MARKET_CAP = "marketCap";
	private static final String JSON_TAG_PRICE_EQUITY = "peRatio";
	//Stock Data
	private static final String JSON_TAG_STOCK_DATA = "stockdata";
	private static final String JSON_TAG_VALUATION = "Valuation";
	private static final String JSON_TAG_INCOME = "Income";
	private static final String JSON_TAG_BALANCE_SHEET = "Balance Sheet";
	/**
     * Parses the raw JSON data & picks out the things needed
    */

    public static ArrayList<ParcelableNameValuePair> parse(String jsonString) throws JSONException {
        JSONObject mainObject = new JSONObject(jsonString);
        ArrayList<ParcelableNameValuePair> dataArray = new ArrayList<ParcelableNameValuePair>();
        //QUOTES OBJECT
        if(mainObject.has(JSON_TAG_QUOTES)) {
        	JSONObject quotesObject = mainObject.getJSONObject(JSON_TAG_QUOTES);
	        // Only the first key of the quotes object is read, and any further tickers are
	        // ignored.
	        Iterator<?> iterator =  quotesObject.keys();
	        if(iterator.hasNext()) {
	        	String prefixedTickers = iterator.next().toString();
		        JSONObject quoteData = quotesObject.getJSONObject(prefixedTickers);
		        // The heading goes in first and is removed further down if no quote row follows
		        // it.
		        dataArray.add(new ParcelableNameValuePair(SECTION, "Detailed Quote"));
		        //Daily within the day
		        double dailyLow = quoteData.optDouble(JSON_TAG_DAILY_LOW);
		        double dailyHigh = quoteData.optDouble(JSON_TAG_DAILY_HIGH);

				// The row is added when at least one bound is numeric, since the test skips only
				// the case where both are NaN.
				if (!(Double.isNaN(dailyLow)&&Double.isNaN(dailyHigh))) {
					String daily = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(dailyLow, 2)+" - "+com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(dailyHigh, 2);
					dataArray.add(new ParcelableNameValuePair("Daily Range", daily));
				}
		        //52W within the year
		        double doubleLow = quoteData.optDouble(JSON_TAG_52W_LOW);
		        double doubleHigh = quoteData.optDouble(JSON_TAG_52W_HIGH);

		        if (!(Double.isNaN(doubleLow)&&Double.isNaN(doubleHigh))) {
		        	String weekrange = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(doubleLow, 2)+" - "+com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(doubleHigh, 2);
		        	dataArray.add(new ParcelableNameValuePair("52 Week Range", weekrange));
		        }
		        //Volume Traded
		        double volume = quoteData.optDouble(JSON_TAG_VOLUME);
		        if (!Double.isNaN(volume)) {
		        	String volumeData = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(volume, 3);
		        	dataArray.add(new ParcelableNameValuePair("Volume", volumeData));
		        }
		        //Average Volume
		        double avgVolume = quoteData.optDouble(JSON_TAG_AVERAGE_VOLUME);
		        if (!Double.isNaN(avgVolume)) {
		        	String avgVolumeStr = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(avgVolume, 3);
		        	dataArray.add(new ParcelableNameValuePair("Average Volume", avgVolumeStr));
		        }
		        //marketcap
		        double marketCap = quoteData.optDouble(JSON_TAG_MARKET_CAP);
		        if (!Double.isNaN(marketCap)) {
		        	// Scales by one billion before formatting, so 2.5 becomes 2,500,000,000.
		        	marketCap = marketCap*1000000000;
		        	String marketCapStr = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(marketCap, 3);
		        	dataArray.add(new ParcelableNameValuePair("Market Cap", marketCapStr));
		        }
		        //P/E ratio
		        double priceEquity = quoteData.optDouble(JSON_TAG_PRICE_EQUITY);
		        if (!Double.isNaN(priceEquity)) {
		        	String priceEquityStr = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(quoteData.getDouble(JSON_TAG_PRICE_EQUITY), 2);
		        	dataArray.add(new ParcelableNameValuePair("Price\\Earnings", priceEquityStr));
		        } else {
		        	String priceEquityStr = quoteData.optString(JSON_TAG_PRICE_EQUITY);
		        	if (priceEquityStr.equals("Negative Earnings")) {
		        		dataArray.add(new ParcelableNameValuePair("Price\\Earnings", "Negative"));
		        	}
		        }

		        // This works because dataArray was empty before the quote block, so a size of one
		        // means only the "Detailed Quote" heading was added.
		        if (dataArray.size()==1) {
		        	//We only got the section header. Get rid of it.
		        	dataArray.remove(0);
		        }

	        }
        }
        //STOCK DATA OBJECT
        if(mainObject.has(JSON_TAG_STOCK_DATA)&&!mainObject.isNull(JSON_TAG_STOCK_DATA)) {
        	JSONObject stockDataObject = mainObject.getJSONObject(JSON_TAG_STOCK_DATA);
			//VALUATION
			if (stockDataObject.has(JSON_TAG_VALUATION)) {
				boolean sectionHeaderAdded = false;
				boolean addedItem = false;
				JSONArray valuationDataArray = stockDataObject.getJSONArray(JSON_TAG_VALUATION);
				for (int i = 0; i<valuationDataArray.length(); i++) {
					// Every entry must itself be an array; anything else makes getJSONArray throw
					// out of parse.
					JSONArray subItem = valuationDataArray.getJSONArray(i);
					ParcelableNameValuePair item = getDataItemFromItem(subItem);
					if (item!=null) {
						// Adding the heading here, not before the loop, keeps a section whose
						// entries are all NaN or too short from leaving a bare heading.
						if (!sectionHeaderAdded) {
							dataArray.add(new ParcelableNameValuePair(SECTION,"Valuation"));
							sectionHeaderAdded = true;
						}
						dataArray.add(item);
						addedItem = true;
					}
				}
				if (!addedItem&&sectionHeaderAdded) {
					dataArray.remove(dataArray.size()-1);
				}
			}
			//INCOME
			if (stockDataObject.has(JSON_TAG_INCOME)) {
				boolean sectionHeaderAdded = false;
				boolean addedItem = false;
				JSONArray valuationDataArray = stockDataObject.getJSONArray(JSON_TAG_INCOME);
				for (int i = 0; i<valuationDataArray.length(); i++) {
					JSONArray subItem = valuationDataArray.getJSONArray(i);
					ParcelableNameValuePair item = getDataItemFromItem(subItem);
					if (item!=null) {
						if (!sectionHeaderAdded) {
							dataArray.add(new ParcelableNameValuePair(SECTION,"Income"));
							sectionHeaderAdded = true;
						}
						dataArray.add(item);
						addedItem = true;
					}
				}
				if (!addedItem&&sectionHeaderAdded) {
					dataArray.remove(dataArray.size()-1);
				}
			}
			//BALANCE SHEET
			if (stockDataObject.has(JSON_TAG_BALANCE_SHEET)) {
				boolean sectionHeaderAdded = false;
				boolean addedItem = false;
				JSONArray valuationDataArray = stockDataObject.getJSONArray(JSON_TAG_BALANCE_SHEET);
				for (int i = 0; i<valuationDataArray.length(); i++) {
					JSONArray subItem = valuationDataArray.getJSONArray(i);
					ParcelableNameValuePair item = getDataItemFromItem(subItem);
					if (item!=null) {
						if (!sectionHeaderAdded) {
							dataArray.add(new ParcelableNameValuePair(SECTION,"Balance Sheet"));
							sectionHeaderAdded = true;
						}
						dataArray.add(item);
						addedItem = true;
					}
				}
				if (!addedItem&&sectionHeaderAdded) {
					dataArray.remove(dataArray.size()-1);
				}
			}
        }
        // Sections come out in the fixed order quote, Valuation, Income, Balance Sheet, whatever
        // the key order in the JSON.
        return dataArray;
    }

    /**
     * Converts one stockdata entry laid out as [label, kind, value, optional note] into a
     * three-part row. It returns null when the entry has fewer than three elements or the value is
     * NaN, and the caller drops nulls.
     */
    private static ParcelableNameValuePair getDataItemFromItem(JSONArray subItem) throws JSONException {
    	ParcelableNameValuePair returnItem =  null;
    	int subItemLength = subItem.length();
    	// getDouble(2) throws when the third element is not numeric, and that exception propagates
    	// out of parse and aborts the whole tearsheet.
    	if (subItemLength>=4) {
			double value = subItem.getDouble(2);
			if (!Double.isNaN(value)) {
				String valueStr;
				// Kind "Percentage" formats with 2 and appends "%". Any other kind uses the
				// powers-of-thousand formatter with 3.
				if (subItem.getString(1).equals("Percentage")) {
					valueStr = com.galleren.library.utils.NumberFormatterUtils.formatDoubleForDecimals(value, 2)+"%";
				} else {
					valueStr = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(value, 3);
				}
				// The fourth element is passed through unchanged as the row's third field.
				returnItem = new ParcelableNameValuePair(subItem.getString(0), valueStr, subItem.getString(3));
			}
		} else if (subItemLength>=3){
			//No fourth element, fall back to "NA"
			double value = subItem.getDouble(2);
			if (!Double.isNaN(value)) {
				String valueStr;
				if (subItem.getString(1).equals("Percentage")) {
					valueStr = com.galleren.library.utils.NumberFormatterUtils.formatDoubleForDecimals(value, 2)+"%";
				} else {
					valueStr = com.galleren.library.utils.NumberFormatterUtils.formatDoubleAccordingToPowersOfThousandForDecimals(value, 3);
				}
				returnItem = new ParcelableNameValuePair(subItem.getString(0), valueStr, "NA");
			}
		}
    	return returnItem;
    }
}
