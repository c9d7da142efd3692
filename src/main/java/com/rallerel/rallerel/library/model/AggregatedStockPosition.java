/*
 * Carries four portfolio-wide totals (value, change, change percent and cost) as doubles, each
 * behind a plain getter and setter, with no logic between them.
 */
package com.rallerel.rallerel.library.model;

public class AggregatedStockPosition {

    private double mAggregatedTotalValue;
    private double mAggregatedTotalChange;
    /**
     * Nothing here derives this from the change and cost fields; all four start at 0.0 and hold
     * only what callers set, so keeping them consistent is the caller's job.
     */
    private double mAggregatedTotalChangePercent;
    private double mAggregatedTotalCost;

    public double getAggregatedTotalValue() {
        return mAggregatedTotalValue;
    }

    public void setAggregatedTotalValue(double aggregatedTotalValue) {
        mAggregatedTotalValue = aggregatedTotalValue;
    }

    public double getAggregatedTotalChange() {
        return mAggregatedTotalChange;
    }

    public void setAggregatedTotalChange(double aggregatedTotalChange) {
        mAggregatedTotalChange = aggregatedTotalChange;
    }

    public double getAggregatedTotalChangePercent() {
        return mAggregatedTotalChangePercent;
    }

    public void setAggregatedTotalChangePercent(double aggregatedTotalChangePercent) {
        mAggregatedTotalChangePercent = aggregatedTotalChangePercent;
    }

    public double getAggregatedTotalCost() {
        return mAggregatedTotalCost;
    }

    public void setAggregatedTotalCost(double aggregatedTotalCost) {
        mAggregatedTotalCost = aggregatedTotalCost;
    }
}
