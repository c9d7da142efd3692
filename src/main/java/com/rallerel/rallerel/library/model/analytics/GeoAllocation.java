/*
 * A single geographic allocation entry with a short name, a long name and a percent. When built
 * from JSON, a missing or null key leaves that field at its default, and "percent" is multiplied
 * by 100. The Parcel form stores name, longName and percent in that order.
 */
package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GeoAllocation implements Parcelable {
    private String name;
    private String longName;
    private double percent;

    public GeoAllocation() {
        super();
    }

    public GeoAllocation(final JSONObject jsonObj) {
        super();
        if (jsonObj != null) {
            try {
                if (jsonObj.has("name") && !jsonObj.isNull("name")) {
                    name = jsonObj.getString("name");
                }
                if (jsonObj.has("longName") && !jsonObj.isNull("longName")) {
                    longName = jsonObj.getString("longName");
                }
                if (jsonObj.has("percent") && !jsonObj.isNull("percent")) {
                    // The JSON fraction is scaled by 100, e.g. 0.4 becomes 40.0; AnalyticsGeoAlloc
                    // then drops entries at or below zero.
                    percent = jsonObj.getDouble("percent") * 100 ;
                }
            } catch (Exception e) {
                // A parse error keeps the fields set before it; later fields stay null or 0.0.
                e.printStackTrace();
            }
        }
    }

    public GeoAllocation(Parcel source) {
        // Reads straight from the Parcel, so the values are already scaled and are not multiplied
        // again.
        readFromParcel(source);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getLongName() {
        return longName;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getPercent() {
        return percent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(longName);
        dest.writeDouble(percent);
    }

    public void readFromParcel(final Parcel source) {
        // Must read name, longName, then percent, the same order writeToParcel writes them.
        this.name = source.readString();
        this.longName = source.readString();
        this.percent = source.readDouble();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GeoAllocation createFromParcel(Parcel source) {
            return new GeoAllocation(source);
        }

        public GeoAllocation[] newArray(int size) {
            return new GeoAllocation[size];
        }
    };
}
