/*
 * Holds an asset allocation breakdown as a list of labelled values plus two column names, built
 * either from a JSON response or from a Parcel. The JSON constructor reads only the first element
 * of "data". It turns every object in each of that element's "series" arrays into an
 * AssetAllocation, keeps those with a positive value and sorts the list with
 * SortAssetAllocationByValue. Parcel writing and reading use the same field order so an instance
 * survives being passed between Android components.
 */
package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerel.rallerel.library.utils.analytics.SortAssetAllocationByValue;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsAssetAlloc implements Parcelable {

    private String column1Name;
    private String column2Name;
    /**
     * Built from JSON, this list holds only entries with a value above zero; the Parcel path fills
     * it with whatever was written, unfiltered.
     */
    private ArrayList<AssetAllocation> assetList;

    public AnalyticsAssetAlloc() {
        super();
        assetList = new ArrayList<AssetAllocation>();
    }

    /**
     * Chains to the no-arg constructor first so assetList already exists when readFromParce fills
     * it.
     */
    public AnalyticsAssetAlloc(Parcel source) {
        this();
        readFromParce(source);
    }

    public AnalyticsAssetAlloc(final JSONObject jsonObj,
            final String name1, final String name2) {
        super();
        
        setColumn1Name(name1);
        setColumn2Name(name2);
        
        // The list must exist before the loop below adds to it, because this constructor calls
        // super() rather than this().
        setAssetList(new ArrayList<AssetAllocation>());
        try {
            if (jsonObj != null && jsonObj.has("data")) {
                final JSONArray dataObj = jsonObj.getJSONArray("data");
                // Only entry 0 of "data" is read, so at least one entry is required. An
                // empty array leaves the list empty.
                if (dataObj != null && dataObj.length() > 0) {
                    final JSONObject oneDataObj = dataObj.getJSONObject(0);
                    if (oneDataObj != null && oneDataObj.has("series")) {
                        final JSONArray tempSeriesArray = oneDataObj.getJSONArray("series");
                        if (tempSeriesArray != null) {
                            final int seriesLenght = tempSeriesArray.length();
                            for (int k = 0; k < seriesLenght; k++) {
                                final JSONArray series = tempSeriesArray.getJSONArray(k);
                                if (series != null) {
                                    final int length = series.length();
                                    
                                    for (int i = 0; i < length; i++) {
                                        AssetAllocation assetAlloc = new AssetAllocation(series.getJSONObject(i));
                                        // Entries whose scaled value is zero or negative are
                                        // dropped, e.g. a JSON value of -0.1 becomes -10.0 and is
                                        // skipped.
                                        if (assetAlloc.getValue() > 0) {
                                            assetList.add(assetAlloc);
                                        }
                                    }
                                    // The sort runs after each series, so once the last series is
                                    // added the whole list is in the comparator's order.
                                    Collections.sort(assetList, new SortAssetAllocationByValue()); // Sort the list by value
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Any JSON error is swallowed here, so the object is still built and keeps whatever
            // entries were added before the failure.
            e.printStackTrace();
        }
    }
    
    public void setColumn1Name(final String name) {
        column1Name = name;
    }
    
    public String getColumn1Name() {
        return column1Name;
    }
    
    public void setColumn2Name(final String name) {
        column2Name = name;
    }
    
    public String getColumn2Name() {
        return column2Name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (column1Name, column2Name, list) must match the read order in
        // readFromParce.
        dest.writeString(getColumn1Name());
        dest.writeString(getColumn2Name());
        dest.writeTypedList(assetList);
    }
    
    public void readFromParce(final Parcel source) {
        setColumn1Name(source.readString());
        setColumn2Name(source.readString());
        // Fills the existing assetList using AssetAllocation.CREATOR, so this needs the list
        // created by the no-arg constructor.
        source.readTypedList(assetList, AssetAllocation.CREATOR);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AnalyticsAssetAlloc createFromParcel(Parcel source) {
            return new AnalyticsAssetAlloc(source);
        }

        public AnalyticsAssetAlloc[] newArray(int size) {
            return new AnalyticsAssetAlloc[size];
        }
    };

    public void setAssetList(ArrayList<AssetAllocation> _assetList) {
        this.assetList = _assetList;
    }

    public ArrayList<AssetAllocation> getAssetList() {
        return assetList;
    }

}
