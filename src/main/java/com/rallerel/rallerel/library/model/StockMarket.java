/*
 * Holds market-data figures for one stock on top of the base Stock fields and carries them across
 * Android Parcels. Writing puts the base fields first, then seven doubles and two strings in a
 * fixed order. The Parcel constructor reads the base part through super(in) before readFromParcel
 * reads the rest in that same order, so the write and read lists must change together. CREATOR is
 * the hook the platform calls to rebuild instances from a Parcel.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StockMarket extends Stock {

    private double mAvgVolume;
    private double mDailyHigh;
    private double mDailyLow;
    private double mMarketCap;
    private double mVolume;
    private double mWk52High;
    private double mWk52Low;
    private String mIssuerName;
    /**
     * Kept as a String, unlike the numeric figures above, and moved with readString/writeString.
     */
    private String mPeRatio;

    /**
     * Leaves every double at 0.0 and both strings null until the setters run.
     */
    public StockMarket() {

    }

    public StockMarket(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    public double getAvgVolume() {
        return mAvgVolume;
    }

    public void setAvgVolume(double mAvgVolume) {
        this.mAvgVolume = mAvgVolume;
    }

    public double getDailyHigh() {
        return mDailyHigh;
    }

    public void setDailyHigh(double mDailyHigh) {
        this.mDailyHigh = mDailyHigh;
    }

    public double getDailyLow() {
        return mDailyLow;
    }

    public void setDailyLow(double mDailyLow) {
        this.mDailyLow = mDailyLow;
    }

    public double getMarketCap() {
        return mMarketCap;
    }

    public void setMarketCap(double mMarketCap) {
        this.mMarketCap = mMarketCap;
    }

    public double getVolume() {
        return mVolume;
    }

    public void setVolume(double mVolume) {
        this.mVolume = mVolume;
    }

    public double getWk52High() {
        return mWk52High;
    }

    public void setWk52High(double mWk52High) {
        this.mWk52High = mWk52High;
    }

    public double getWk52Low() {
        return mWk52Low;
    }

    public void setWk52Low(double mWk52Low) {
        this.mWk52Low = mWk52Low;
    }

    public String getIssuerName() {
        return mIssuerName;
    }

    public void setIssuerName(String mIssuerName) {
        this.mIssuerName = mIssuerName;
    }

    public String getPeRatio() {
        return mPeRatio;
    }

    public void setPeRatio(String mPeRatio) {
        this.mPeRatio = mPeRatio;
    }

    /**
     * Reads only this class's fields, so the Parcel must already sit past the base Stock data, as
     * it does when called from the Parcel constructor after super(in); the read order must mirror
     * writeToParcel exactly.
     */
    public void readFromParcel(Parcel in) {
        mAvgVolume = in.readDouble();
        mDailyHigh = in.readDouble();
        mDailyLow = in.readDouble();
        mMarketCap = in.readDouble();
        mVolume = in.readDouble();
        mWk52High = in.readDouble();
        mWk52Low = in.readDouble();
        mIssuerName = in.readString();
        mPeRatio = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(mAvgVolume);
        dest.writeDouble(mDailyHigh);
        dest.writeDouble(mDailyLow);
        dest.writeDouble(mMarketCap);
        dest.writeDouble(mVolume);
        dest.writeDouble(mWk52High);
        dest.writeDouble(mWk52Low);
        dest.writeString(mIssuerName);
        dest.writeString(mPeRatio);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public StockMarket createFromParcel(Parcel in) {
            return new StockMarket(in);
        }

        public StockMarket[] newArray(int size) {
            return new StockMarket[size];
        }
    };
}
