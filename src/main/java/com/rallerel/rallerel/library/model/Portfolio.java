/*
 * Represents one portfolio with its identity, balances, today's change and a list of stock
 * holdings, and is Parcelable so it can be passed between Android components. Raw numbers are
 * stored in the object, while every getFormatted method hands them, together with the names, to a
 * FormattedPortfolio helper that produces the display strings. The helper instance is written and
 * read back with the data rather than recreated.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerel.rallerel.library.model.formatted.FormattedPortfolio;

import java.util.ArrayList;

public class Portfolio implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Portfolio createFromParcel(Parcel in) {
            return new Portfolio(in);
        }

        public Portfolio[] newArray(int size) {
            return new Portfolio[size];
        }
    };
    
	private String mId;
	private String mSourceDisplayName;
	private String mName;
	private double mCashBalance;
	private double mMarginBalance;
	private double mShortBalance;
	private double mTotalBalance;
	private double mTodaysChange;
	private double mTodaysChangePercent;
	/**
	 * Starts as an empty list so the Parcel constructor has a list to fill and getHoldings returns
	 * a list unless setHoldings stores null.
	 */
	private ArrayList<StockPortfolio> mHoldings = new ArrayList<StockPortfolio>();

	private FormattedPortfolio mFormattedPortfolio = new FormattedPortfolio();
	
	public Portfolio() {
		super();
	}

	public Portfolio(Parcel in) {
		// Fields are read in the order writeToParcel writes them; readTypedList fills the
		// mHoldings list with StockPortfolio items built by their CREATOR.
		this();
		mId = in.readString();
		mSourceDisplayName = in.readString();
		mName = in.readString();
		mCashBalance = in.readDouble();
		mMarginBalance = in.readDouble();
		mShortBalance = in.readDouble();
		mTotalBalance = in.readDouble();
		mTodaysChange = in.readDouble();
		mTodaysChangePercent = in.readDouble();	
        in.readTypedList(mHoldings, StockPortfolio.CREATOR);
		// Replaces the default helper with the one stored in the Parcel; the class loader lets
		// Android find FormattedPortfolio while unmarshalling.
		mFormattedPortfolio = (FormattedPortfolio) in.readParcelable(FormattedPortfolio.class.getClassLoader());
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getSourceDisplayName() {
		return mSourceDisplayName;
	}

	public void setSourceDisplayName(String sourceDisplayName) {
		this.mSourceDisplayName = sourceDisplayName;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public double getCashBalance() {
		return mCashBalance;
	}

	public void setCashBalance(double cashBalance) {
		this.mCashBalance = cashBalance;
	}

	public double getMarginBalance() {
		return mMarginBalance;
	}

	public void setMarginBalance(double marginBalance) {
		this.mMarginBalance = marginBalance;
	}

	public double getShortBalance() {
		return mShortBalance;
	}

	public void setShortBalance(double shortBalance) {
		this.mShortBalance = shortBalance;
	}

	public double getTotalBalance() {
		return mTotalBalance;
	}
	
	public void setTotalBalance(double totalBalance) {
		this.mTotalBalance = totalBalance;
	}

	public double getTodaysChange() {
		return mTodaysChange;
	}

	public void setTodaysChange(double todaysChange) {
		this.mTodaysChange = todaysChange;
	}

	public double getTodaysChangePercent() {
		return mTodaysChangePercent;
	}

	public void setTodaysChangePercent(double todaysChangePercent) {
		this.mTodaysChangePercent = todaysChangePercent;
	}

	public ArrayList<StockPortfolio> getHoldings() {
		return mHoldings;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show up in this
	 * portfolio and in what it parcels.
	 */
	public void setHoldings(ArrayList<StockPortfolio> holdings) {
		this.mHoldings = holdings;
	} 
		
	/**
	 * The formatted getters pass the current raw fields on every call, so values changed through
	 * setters reach the helper, which decides the final text.
	 */
	public String getFormattedName() {
		return mFormattedPortfolio.getFormattedName(mSourceDisplayName, mName);
	}
	
	public String getFormattedTotalBalance() {
		return mFormattedPortfolio.getFormattedTotalBalance(mTotalBalance);
	}
	public String getFormattedTotalCashBalance() {
		return mFormattedPortfolio.getFormattedTotalCashBalance(mCashBalance);
	}


	public String getFormattedTodaysChange() {
		return mFormattedPortfolio.getFormattedChange(mTodaysChange, mTodaysChangePercent);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mSourceDisplayName);
		dest.writeString(mName);
		dest.writeDouble(mCashBalance);
		dest.writeDouble(mMarginBalance);
		dest.writeDouble(mShortBalance);
		dest.writeDouble(mTotalBalance);
		dest.writeDouble(mTodaysChange);
		dest.writeDouble(mTodaysChangePercent);
        dest.writeTypedList(mHoldings);
		dest.writeParcelable(mFormattedPortfolio, 0);
	}
}
