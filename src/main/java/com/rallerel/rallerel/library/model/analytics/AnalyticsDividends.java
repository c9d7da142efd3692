/*
 * Holds dividend data: a yield, a current projected component, two column names and an ordered
 * list of AnalyticsOneDividend points. The JSON constructor reads "series" as numbers into the
 * list first, then pairs "labels" with those entries by position. If the label count does not
 * match the series count, the list is emptied, so a caller sees either fully labelled points or
 * none. The same fields are written to and read from a Parcel in matching order.
 */
package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsDividends implements Parcelable {

    /**
     * Stays 0.0 when the JSON key is missing or null; currentProjectedComponent follows the same
     * rule.
     */
    private double yield;
    private double currentProjectedComponent;
    private ArrayList<AnalyticsOneDividend> dividendsList;
    private String column1Name;
    private String column2Name;

    public AnalyticsDividends() {
        super();
        dividendsList = new ArrayList<AnalyticsOneDividend>();
    }

    public AnalyticsDividends(final JSONObject jsonObj,
            final String name1, final String name2) {
        // this() creates dividendsList, which the series loop and the label pass both rely on.
        this();
        
        this.column1Name = name1;
        this.column2Name = name2;
        
        try {
            if (jsonObj != null) {
                if (jsonObj.has("yield") && !jsonObj.isNull("yield")) {
                    yield = jsonObj.getDouble("yield");
                }
                if (jsonObj.has("currentProjectedComponent") && !jsonObj.isNull("currentProjectedComponent")) {
                    currentProjectedComponent = jsonObj.getDouble("currentProjectedComponent");
                }
                // Each element of "series" becomes one AnalyticsOneDividend in the same position,
                // with its label still null at this point.
                if (jsonObj.has("series") && !jsonObj.isNull("series")) {
                    final JSONArray seriesArray = jsonObj.getJSONArray("series");
                    if (seriesArray != null) {
                        final int size = seriesArray.length();
                        if (size > 0) {
                            for (int i = 0 ;  i < size ; i ++) {
                                final AnalyticsOneDividend oneDividend = new AnalyticsOneDividend();
                                // getDouble throws on a value that is not numeric; the catch below
                                // then leaves the list with only the points added so far.
                                oneDividend.setSeries(seriesArray.getDouble(i));
                                dividendsList.add(oneDividend);
                            }
                        }
                    }
                }
                // Labels are handled after series because they are matched by index. If "labels"
                // is absent or null, the points keep null labels.
                if (jsonObj.has("labels") && !jsonObj.isNull("labels")) {
                    final JSONArray labelsArray = jsonObj.getJSONArray("labels");
                    if (labelsArray != null) {
                        final int size = labelsArray.length();
                        if (size > 0) {
                            // Labels are applied only when the counts agree: 4 series and 4 labels
                            // give 4 labelled points, while 4 series and 3 labels leave an empty
                            // list.
                            if (size == dividendsList.size()) {
                                for (int i = 0 ;  i < size ; i ++) {
                                    dividendsList.get(i).setLabel(labelsArray.getString(i));
                                }
                            } else {
                                dividendsList.clear();
                            }
                        } else {
                            // An empty "labels" array also empties the list, even when series
                            // values were present.
                            dividendsList.clear();
                        }
                    } else {
                        dividendsList.clear();
                    }
                }
            }
        } catch (final Exception e) {
            // Parse errors are swallowed, so the constructor never fails on bad JSON.
            e.printStackTrace();
        }
    }

    public AnalyticsDividends(Parcel source) {
        this();
        readFromParcel(source);
    }

    /**
     * Reads yield, currentProjectedComponent, the two names and then the list; this order must
     * stay in step with writeToParcel.
     */
    private void readFromParcel(Parcel source) {
        yield = source.readDouble();
        currentProjectedComponent = source.readDouble();
        column1Name = source.readString();
        column2Name = source.readString();
        source.readTypedList(dividendsList,
                AnalyticsOneDividend.CREATOR);
    }

    /**
     * @return the yield
     */
    public double getYield() {
        return yield;
    }

    /**
     * @param yield
     *            the yield to set
     */
    public void setYield(double yield) {
        this.yield = yield;
    }

    /**
     * @return the currentProjectedComponent
     */
    public double getCurrentProjectedComponent() {
        return currentProjectedComponent;
    }

    /**
     * @param currentProjectedComponent
     *            the currentProjectedComponent to set
     */
    public void setCurrentProjectedComponent(double currentProjectedComponent) {
        this.currentProjectedComponent = currentProjectedComponent;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller show up in this object and in
     * later parcels.
     */
    public ArrayList<AnalyticsOneDividend> getDividendsList() {
        return dividendsList;
    }

    public void setDividendsList(
            ArrayList<AnalyticsOneDividend> divdendsList) {
        this.dividendsList = divdendsList;
    }

    /**
     * @return the column1Name
     */
    public String getColumn1Name() {
        return column1Name;
    }

    /**
     * @param column1Name
     *            the column1Name to set
     */
    public void setColumn1Name(String column1Name) {
        this.column1Name = column1Name;
    }

    /**
     * @return the column2Name
     */
    public String getColumn2Name() {
        return column2Name;
    }

    /**
     * @param column2Name
     *            the column2Name to set
     */
    public void setColumn2Name(String column2Name) {
        this.column2Name = column2Name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract readFromParcel depends on; add new fields to both
        // methods at the same position.
        dest.writeDouble(yield);
        dest.writeDouble(currentProjectedComponent);
        dest.writeString(column1Name);
        dest.writeString(column2Name);
        dest.writeTypedList(dividendsList);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AnalyticsDividends createFromParcel(Parcel source) {
            return new AnalyticsDividends(source);
        }

        public AnalyticsDividends[] newArray(int size) {
            return new AnalyticsDividends[size];
        }
    };
}
