/*
 * Holds a geographic allocation as a list of GeoAllocation entries plus two column names. The JSON
 * constructor turns each object in the "data" array into a GeoAllocation. It keeps those with a
 * positive percent and sorts them once with SortGeoAllocationByPercent. Parcel reading and writing
 * use the same field order, and the list is created before either path fills it.
 */
package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerel.rallerel.library.utils.analytics.SortGeoAllocationByPercent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsGeoAlloc implements Parcelable {

    private String column1Name;
    private String column2Name;
    private ArrayList<GeoAllocation> geoList;

    public AnalyticsGeoAlloc() {
        super();
        setGeoList(new ArrayList<GeoAllocation>());
    }

    public AnalyticsGeoAlloc(Parcel source) {
        // Chains to the no-arg constructor so geoList exists before readFromParce fills it.
        this();
        readFromParce(source);
    }

    public AnalyticsGeoAlloc(final JSONObject jsonObj,
            final String name1, final String name2) {
        super();
        
        setColumn1Name(name1);
        setColumn2Name(name2);
        
        // The list must be set before the loop, because this constructor calls super() rather than
        // this().
        setGeoList(new ArrayList<GeoAllocation>());
        try {
            if (jsonObj != null && jsonObj.has("data")) {
                final JSONArray data = jsonObj.getJSONArray("data");
                if (data != null) {
                    final int length = data.length();
                    for (int i = 0; i < length; i++) {
                        final GeoAllocation geoAlloc =
                                new GeoAllocation(data.getJSONObject(i));
                        // A percent of zero or below (after GeoAllocation's scaling by 100) leaves
                        // the entry out.
                        if (geoAlloc != null && geoAlloc.getPercent() > 0) {
                            geoList.add(geoAlloc);
                        }
                    }
                    // Sorted once, after every entry in "data" has been considered.
                    Collections.sort(geoList, new SortGeoAllocationByPercent()); // Sort the list by percent
                }
            }
        } catch (final Exception e) {
            // On a JSON error the object keeps the entries added before the failure, unsorted if
            // the error came mid-loop.
            e.printStackTrace();
        }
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

    public void setGeoList(ArrayList<GeoAllocation> geoList) {
        this.geoList = geoList;
    }

    public ArrayList<GeoAllocation> getGeoList() {
        return geoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in the order readFromParce reads: column1Name, column2Name, then the list.
        dest.writeString(getColumn1Name());
        dest.writeString(getColumn2Name());
        dest.writeTypedList(getGeoList());
    }

    public void readFromParce(final Parcel source) {
        setColumn1Name(source.readString());
        setColumn2Name(source.readString());
        // Fills the list returned by getGeoList, so a caller that set it to null before this would
        // break the read.
        source.readTypedList(getGeoList(), GeoAllocation.CREATOR);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AnalyticsGeoAlloc createFromParcel(Parcel source) {
            return new AnalyticsGeoAlloc(source);
        }

        public AnalyticsGeoAlloc[] newArray(int size) {
            return new AnalyticsGeoAlloc[size];
        }
    };
    
}
