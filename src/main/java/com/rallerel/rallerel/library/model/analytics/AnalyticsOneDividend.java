/*
 * A single dividend point pairing a numeric series value with an optional text label, parcelable
 * so lists of points can be passed between Android components.
 */
package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsOneDividend implements Parcelable {

    /**
     * Null until set, for example when the owner's JSON carried no matching label.
     */
    private String label;
    private double series;

    public AnalyticsOneDividend() {
        super();
    }

    public AnalyticsOneDividend(Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(Parcel source) {
        // Reads series before label, mirroring writeToParcel; swapping either side would corrupt
        // every following value in the Parcel.
        series = source.readDouble();
        label = source.readString();
    }

    /**
     * @return the series
     */
    public double getSeries() {
        return series;
    }

    /**
     * @param series
     *            the series to set
     */
    public void setSeries(double series) {
        this.series = series;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(series);
        dest.writeString(label);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AnalyticsOneDividend createFromParcel(Parcel source) {
            return new AnalyticsOneDividend(source);
        }

        public AnalyticsOneDividend[] newArray(int size) {
            return new AnalyticsOneDividend[size];
        }
    };
}
