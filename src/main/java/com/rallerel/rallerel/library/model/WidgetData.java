/*
 * Snapshot of an account's total balance, today's change and list of movers, built either empty or
 * from an Account.
 */
package com.rallerel.rallerel.library.model;

import java.util.ArrayList;

public class WidgetData {

    private double mTotalBalance;
    private double mTotalChange;
    private ArrayList<StockPortfolio> mMovers;

    /**
     * Starts at zero totals and an empty, non-null movers list.
     */
    public WidgetData() {
        mTotalBalance = 0.0;
        mTotalChange = 0.0;
        mMovers = new ArrayList<>();
    }

    /**
     * Takes the balance from getTotalBalance and the change from getTodaysChange, and stores the
     * list returned by getMovers as is, without copying it here.
     */
    public WidgetData(Account account) {
        this.mTotalBalance = account.getTotalBalance();
        this.mTotalChange = account.getTodaysChange();
        this.mMovers = account.getMovers();
    }

    public double getTotalBalance() {
        return mTotalBalance;
    }

    public void setTotalBalance(double mTotalBalance) {
        this.mTotalBalance = mTotalBalance;
    }

    public double getTotalChange() {
        return mTotalChange;
    }

    public void setTotalChange(double mTotalChange) {
        this.mTotalChange = mTotalChange;
    }

    public ArrayList<StockPortfolio> getMovers() {
        return mMovers;
    }

    public void setMovers(ArrayList<StockPortfolio> mMovers) {
        this.mMovers = mMovers;
    }
}
