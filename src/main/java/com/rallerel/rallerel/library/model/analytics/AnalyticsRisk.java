/*
 * Holds risk data: a beta value, an integer index exposed through getYouIndex, a list of RiskRange
 * entries and two column names. The JSON constructor reads "beta", "index" and "ranges"
 * separately, and a missing or null key leaves that field at its default. Every range object is
 * kept in its JSON order without filtering. writeToParcel and readFromParce move the same fields
 * in the same order, ending with index.
 */
package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsRisk implements Parcelable {

    private double beta;
    /**
     * Defaults to 0 when the JSON has no usable "index"; read and written through getYouIndex and
     * setYouIndex.
     */
    private int index;
    private ArrayList<RiskRange> rangeList;
    private String column1Name;
    private String column2Name;

    public AnalyticsRisk() {
        super();
        rangeList = new ArrayList<RiskRange>();
    }

    public AnalyticsRisk(Parcel source) {
        super();
        // The list must exist before readFromParce, because readTypedList fills an existing list.
        rangeList = new ArrayList<RiskRange>();
        readFromParce(source);
    }

    public AnalyticsRisk(final JSONObject jsonObj,
            final String name1, final String name2) {
        super();

        column1Name = name1;
        column2Name = name2;
        
        rangeList = new ArrayList<RiskRange>();
        try {
            if (jsonObj != null) {
                if (jsonObj.has("beta") && !jsonObj.isNull("beta")) {
                    beta = jsonObj.getDouble("beta");
                }
                if (jsonObj.has("index") && !jsonObj.isNull("index")) {
                    // getInt accepts an integer value; a value it cannot convert throws, and the
                    // catch below stops parsing there.
                    index = jsonObj.getInt("index");
                }
                if (jsonObj.has("ranges") && !jsonObj.isNull("ranges")) {
                    final JSONArray ranges = jsonObj.getJSONArray("ranges");
                    if (ranges != null) {
                        final int length = ranges.length();
                        // Each range object is added in array order with no filter, so the list
                        // length equals the array length unless parsing fails.
                        for (int i = 0; i < length; i++) {
                            final RiskRange range =
                                    new RiskRange(ranges.getJSONObject(i));
                            rangeList.add(range);
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Errors are swallowed, so fields parsed before a failure keep their values and later
            // ones stay at their defaults.
            e.printStackTrace();
        }
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    public double getBeta() {
        return beta;
    }

    public void setRangeList(ArrayList<RiskRange> ranges) {
        this.rangeList = ranges;
    }

    public ArrayList<RiskRange> getRangeList() {
        return rangeList;
    }

    /**
     * @param column1Name
     *            the column1Name to set
     */
    public void setColumn1Name(String column1Name) {
        this.column1Name = column1Name;
    }

    /**
     * @return the column1Name
     */
    public String getColumn1Name() {
        return column1Name;
    }

    /**
     * @param column2Name
     *            the column2Name to set
     */
    public void setColumn2Name(String column2Name) {
        this.column2Name = column2Name;
    }

    /**
     * @return the column2Name
     */
    public String getColumn2Name() {
        return column2Name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(beta);
        dest.writeString(column1Name);
        dest.writeString(column2Name);
        dest.writeTypedList(rangeList);
        // index is written last, after the list, and readFromParce reads it last too; both sides
        // must keep this order.
        dest.writeInt(index);
    }

    public void readFromParce(final Parcel source) {
        beta = source.readDouble();
        column1Name = source.readString();
        column2Name = source.readString();
        source.readTypedList(rangeList, RiskRange.CREATOR);
        index = source.readInt();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AnalyticsRisk createFromParcel(Parcel source) {
            return new AnalyticsRisk(source);
        }

        public AnalyticsRisk[] newArray(int size) {
            return new AnalyticsRisk[size];
        }
    };

    /**
     * Returns the "index" value parsed from JSON or read from the Parcel.
     */
    public int getYouIndex() {
        return index;
    }

    public void setYouIndex(final int _index) {
        index = _index;
    }

}
