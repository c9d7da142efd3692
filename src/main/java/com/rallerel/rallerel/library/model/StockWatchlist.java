/*
 * Extends the base Stock with a watchlist id, an added-on string and the price when added, and
 * sends them through Parcels after the base fields. The Parcel constructor reads them back in the
 * same order writeToParcel writes them, so the two must change together.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StockWatchlist extends Stock {

    private String mWatchlistId;
    private String mAddedOn;
    private double mPriceWhenAdded;

    public StockWatchlist() {

    }

    /**
     * Copies base quote fields through setters only; the watchlist id, added-on text and price
     * when added stay null, null and 0.0 until set.
     */
    public StockWatchlist(Stock holding) {
        setTicker(holding.getTicker());
        setPrefixedTicker(holding.getPrefixedTicker());
        setName(holding.getName());
        setPrice(holding.getPrice());
        setChangeNet(holding.getChangeNet());
        setChangePercent(holding.getChangePercent());
        setTradeTime(holding.getTradeTime());
        setTradeTimeFormatted(holding.getTradeTimeFormatted());
        setIndustries(holding.getIndustries());
    }

    public StockWatchlist(Parcel in) {
        super(in);
        mWatchlistId = in.readString();
        mAddedOn = in.readString();
        mPriceWhenAdded = in.readDouble();
    }

    public String getAddedOn() {
        return mAddedOn;
    }

    public void setAddedOn(String addedOn) {
        mAddedOn = addedOn;
    }

    public double getPriceWhenAdded() {
        return mPriceWhenAdded;
    }

    public void setPriceWhenAdded(double priceWhenAdded) {
        mPriceWhenAdded = priceWhenAdded;
    }

    public String getWatchlistId() {
        return mWatchlistId;
    }

    public void setWatchlistId(String watchlistId) {
        mWatchlistId = watchlistId;
    }

    /**
     * Field order here must match the reads in the Parcel constructor: id, added-on, then price.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mWatchlistId);
        dest.writeString(mAddedOn);
        dest.writeDouble(mPriceWhenAdded);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public StockWatchlist createFromParcel(Parcel in) {
            return new StockWatchlist(in);
        }

        public StockWatchlist[] newArray(int size) {
            return new StockWatchlist[size];
        }
    };
}
