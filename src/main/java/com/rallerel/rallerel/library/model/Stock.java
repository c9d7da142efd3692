/*
 * Represents one stock quote (tickers, name, price, net and percent change, trade time and
 * industries) and is Parcelable. It can be built empty, from a Parcel, or by copying the quote
 * fields of a StockWatchlist, StockMarket or StockPortfolio; those copies start with a fresh
 * FormattedStock rather than the source's helper. Display strings come from handing raw values to
 * the FormattedStock helper, and getFormattedChange combines the net and percent strings into one.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerel.rallerel.library.model.formatted.FormattedStock;

public class Stock implements Parcelable {

	/**
	 * Android uses this to rebuild a Stock from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
    
	private String mTicker;
	private String mPrefixedTicker;
	private String mName;
	private double mPrice;
	private double mChangeNet;
	private double mChangePercent;
	private String mTradeTime;	
	private String mTradeTimeFormatted;
	/**
	 * Defaults to an empty array because writeToParcel reads its length; the array must not be
	 * null when the object is parceled.
	 */
	private String[] mIndustries = {};

	private FormattedStock mFormattedStock = new FormattedStock();
	
	public Stock() {
		super();
	}

	public Stock(Parcel in) {
		this();
		mTicker = in.readString();
		mPrefixedTicker = in.readString();
		mName = in.readString();
		mPrice = in.readDouble();
		mChangeNet = in.readDouble();
		mChangePercent = in.readDouble();
		mTradeTime = in.readString();
		mTradeTimeFormatted = in.readString();
        // The length written just before the array sizes it here, because readStringArray fills an
        // existing array whose length must equal the stored one.
        mIndustries = new String[in.readInt()];
        in.readStringArray(mIndustries);
		mFormattedStock = (FormattedStock) in.readParcelable(FormattedStock.class.getClassLoader());
	}
	
	public Stock(StockWatchlist stockWatchlist) {
		this();
		this.mTicker = stockWatchlist.getTicker();
		this.mPrefixedTicker = stockWatchlist.getPrefixedTicker();
		this.mName = stockWatchlist.getName();
		this.mPrice = stockWatchlist.getPrice();
		this.mChangeNet = stockWatchlist.getChangeNet();
		this.mChangePercent = stockWatchlist.getChangePercent();
		this.mTradeTime = stockWatchlist.getTradeTime();
		this.mTradeTimeFormatted = stockWatchlist.getTradeTimeFormatted();
		// Stores the array returned by the source's getter without copying it here.
		this.mIndustries = stockWatchlist.getIndustries();
		// The formatted stock is not copied from the StockWatchlist.
	}
	
	public Stock(StockMarket stockMarket) {
		this();
		this.mTicker = stockMarket.getTicker();
		this.mPrefixedTicker = stockMarket.getPrefixedTicker();
		this.mName = stockMarket.getName();
		this.mPrice = stockMarket.getPrice();
		this.mChangeNet = stockMarket.getChangeNet();
		this.mChangePercent = stockMarket.getChangePercent();
		this.mTradeTime = stockMarket.getTradeTime();
		this.mTradeTimeFormatted = stockMarket.getTradeTimeFormatted();
		this.mIndustries = stockMarket.getIndustries();
		// The formatted stock is not copied from the StockMarket.
	}
	
	public Stock(StockPortfolio stockPortfolio) {
		this();
		this.mTicker = stockPortfolio.getTicker();
		this.mPrefixedTicker = stockPortfolio.getPrefixedTicker();
		this.mName = stockPortfolio.getName();
		this.mPrice = stockPortfolio.getPrice();
		this.mChangeNet = stockPortfolio.getChangeNet();
		this.mChangePercent = stockPortfolio.getChangePercent();
		this.mTradeTime = stockPortfolio.getTradeTime();
		this.mTradeTimeFormatted = stockPortfolio.getTradeTimeFormatted();
		this.mIndustries = stockPortfolio.getIndustries();
		// The formatted stock is not copied from the portfolio holding.
	}
	
	public String getTicker() {
		return mTicker;
	}

	public String getPrefixedTicker() {
		return mPrefixedTicker;
	}

	public String getName() {
		return mName;
	}

	public double getPrice() {
		return mPrice;
	}

	public double getChangeNet() {
		return mChangeNet;
	}

	public double getChangePercent() {
		return mChangePercent;
	}

	public String getTradeTime() {
		return mTradeTime;
	}
	
	public String getTradeTimeFormatted() {
		return mTradeTimeFormatted;
	}

	public String[] getIndustries() {
		return mIndustries;
	}
	
	public FormattedStock getFormattedStock() {
		return mFormattedStock;
	}
			
	public void setTicker(String ticker) {
		this.mTicker = ticker;
	}

	public void setPrefixedTicker(String prefixedTicker) {
		this.mPrefixedTicker = prefixedTicker;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setPrice(double price) {
		this.mPrice = price;
	}

	public void setChangeNet(double changeNet) {
		this.mChangeNet = changeNet;
	}

	public void setChangePercent(double changePercent) {
		this.mChangePercent = changePercent;
	}

	public void setTradeTime(String tradeTime) {
		this.mTradeTime = tradeTime;
	}
	
	public void setTradeTimeFormatted(String tradeTimeFormatted) {
		this.mTradeTimeFormatted = tradeTimeFormatted;
	}

	public void setIndustries(String[] industries) {
		this.mIndustries = industries;
	}

	public String getFormattedPrice() {		
		// Each formatted getter passes the current raw value on every call; the helper decides the
		// text.
		return mFormattedStock.getFormattedPrice(mPrice);
	}
	
	

	public String getFormattedChangeNet() {				
		return mFormattedStock.getFormattedChangeNet(mChangeNet);
	}

	
	public String getFormattedChangePercent() {		
		return mFormattedStock.getFormattedChangePercent(mChangePercent);
	}
		
	/**
	 * Falls back per part when the helper returns "NA": for example, a net of "+0.50" with a
	 * percent of "NA" gives "+0.50 (NA)", both "NA" give just "NA", and two available values give
	 * "+0.50 (1.2%)".
	 */
	public String getFormattedChange() {
		String changeNet = mFormattedStock.getFormattedChangeNet(mChangeNet);				
		String changePercent = mFormattedStock.getFormattedChangePercent(mChangePercent);		
		boolean changeNetNotAvailabel = (changeNet.equals("NA"));
		boolean changePercentNotAvailabel = (changePercent.equals("NA"));
		
		if (changeNetNotAvailabel && changePercentNotAvailabel) {			
			return "NA";
		} else if (changeNetNotAvailabel) {			
			return "NA" +" ("+changePercent+")";
		} else if (changePercentNotAvailabel) {					
			return changeNet + " (" + "NA" + ")";	
		}else {			
			return changeNet + " (" + changePercent + ")";
		}
	}

	/**
	 * Swaps in a new default helper and drops the previous FormattedStock; the raw quote fields
	 * are left unchanged.
	 */
	public void resetFormattedStock() {
		this.mFormattedStock = new FormattedStock();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTicker);
		dest.writeString(mPrefixedTicker);
		dest.writeString(mName);
		dest.writeDouble(mPrice);
		dest.writeDouble(mChangeNet);
		dest.writeDouble(mChangePercent);
		dest.writeString(mTradeTime);
		dest.writeString(mTradeTimeFormatted);
        // Writes the length before the array so the Parcel constructor can allocate a matching
        // array before calling readStringArray.
        dest.writeInt(mIndustries.length);
        dest.writeStringArray(mIndustries);
		// The helper is parceled last, matching the final read in the Parcel constructor.
		dest.writeParcelable(mFormattedStock, 0);
	}

}
