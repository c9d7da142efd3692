/*
 * Holds four on/off communication preferences and passes them between Android components as a
 * Parcelable. Two cover morning movers alerts and two cover weekly briefings, each with a
 * non-mobile and a mobile variant. Each flag can be set from a boolean or from an int, and the int
 * setters and the Parcel both go through the same 1-or-0 conversion helpers.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommPref implements Parcelable{

    private boolean mPortfolioMorningMoversAlert;
    private boolean mPortfolioBriefingWeekly;
    private boolean mPortfolioMorningMoversAlertMobile;
    private boolean mPortfolioBriefingWeeklyMobile;

    public CommPref(){
    }

    /**
     * Delegates to readFromParce, which expects the four ints in the order writeToParcel writes
     * them.
     */
    public CommPref(Parcel in) {
        readFromParce(in);
    }

    public boolean isPortfolioMorningMoversAlert() {
        return mPortfolioMorningMoversAlert;
    }

    public void setPortfolioMorningMoversAlert(boolean portfolioMorningMoversAlert) {
        mPortfolioMorningMoversAlert = portfolioMorningMoversAlert;
    }

    /**
     * Int overload for numeric flags: only 1 gives true, so 0, 2 or -1 all give false.
     */
    public void setPortfolioMorningMoversAlert(int value) {
        mPortfolioMorningMoversAlert = convertIntToBoolean(value);
    }

    public boolean isPortfolioBriefingWeekly() {
        return mPortfolioBriefingWeekly;
    }

    public void setPortfolioBriefingWeekly(boolean portfolioBriefingWeekly) {
        mPortfolioBriefingWeekly = portfolioBriefingWeekly;
    }

    public void setPortfolioBriefingWeekly(int portfolioBriefingWeekly) {
        mPortfolioBriefingWeekly = convertIntToBoolean(portfolioBriefingWeekly);
    }
    public boolean isPortfolioMorningMoversAlertMobile() {
        return mPortfolioMorningMoversAlertMobile;
    }

    public void setPortfolioMorningMoversAlertMobile(boolean portfolioMorningMoversAlertMobile) {
        mPortfolioMorningMoversAlertMobile = portfolioMorningMoversAlertMobile;
    }

    public void setPortfolioMorningMoversAlertMobile(int portfolioMorningMoversAlertMobile) {
        mPortfolioMorningMoversAlertMobile = convertIntToBoolean(portfolioMorningMoversAlertMobile);
    }

    public boolean isPortfolioBriefingWeeklyMobile() {
        return mPortfolioBriefingWeeklyMobile;
    }

    public void setPortfolioBriefingWeeklyMobile(boolean portfolioBriefingWeeklyMobile) {
        mPortfolioBriefingWeeklyMobile = portfolioBriefingWeeklyMobile;
    }

    public void setPortfolioBriefingWeeklyMobile(int portfolioBriefingWeeklyMobile) {
        mPortfolioBriefingWeeklyMobile = convertIntToBoolean(portfolioBriefingWeeklyMobile);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is morning movers, then weekly briefing, then their mobile variants;
        // readFromParce reads in this same order, so reordering one side swaps preferences on the
        // other.
        dest.writeInt(convertBooleanToInt(mPortfolioMorningMoversAlert));
        dest.writeInt(convertBooleanToInt(mPortfolioBriefingWeekly));
        dest.writeInt(convertBooleanToInt(mPortfolioMorningMoversAlertMobile));
        dest.writeInt(convertBooleanToInt(mPortfolioBriefingWeeklyMobile));
    }

    private void readFromParce(Parcel in){
        mPortfolioMorningMoversAlert = convertIntToBoolean(in.readInt());
        mPortfolioBriefingWeekly = convertIntToBoolean(in.readInt());
        mPortfolioMorningMoversAlertMobile = convertIntToBoolean(in.readInt());
        mPortfolioBriefingWeeklyMobile = convertIntToBoolean(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommPref> CREATOR = new Creator<CommPref>() {
        @Override
        public CommPref createFromParcel(Parcel in) {
            return new CommPref(in);
        }

        @Override
        public CommPref[] newArray(int size) {
            return new CommPref[size];
        }
    };

    private int convertBooleanToInt(boolean value){
        return value ? 1 : 0;
    }

    /**
     * Treats only 1 as true, so a value written by convertBooleanToInt always round-trips, while
     * any other int read from a Parcel or passed to a setter becomes false.
     */
    private boolean convertIntToBoolean(int value){
        return value == 1 ? true : false;
    }

    @Override
    public String toString(){
        return "MorningMoversAlert: " + mPortfolioMorningMoversAlert + " BriefingWeekly: " + mPortfolioBriefingWeekly + " MorningMoversAlertPush: " + mPortfolioMorningMoversAlertMobile + " BriefingWeeklyPush: " + mPortfolioBriefingWeeklyMobile;
    }
}
