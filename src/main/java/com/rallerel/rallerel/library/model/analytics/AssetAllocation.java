/*
 * A single labelled allocation value. Built from JSON, it takes "label" through setLabel, which
 * strips line breaks, and takes "value" multiplied by 100. The Parcel form stores the label and
 * then the value.
 */
package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.SingleLineTransformationMethod;

import org.json.JSONObject;

public class AssetAllocation implements Parcelable {
    private String label;
    private double value;

    public AssetAllocation() {
        super();
    }

    public AssetAllocation(final JSONObject jsonObj) {
        super();
        if (jsonObj != null) {
            try {
                if (jsonObj.has("label") && !jsonObj.isNull("label")) {
                    setLabel(jsonObj.getString("label"));
                }
                if (jsonObj.has("value") && !jsonObj.isNull("value")) {
                    // The JSON fraction is scaled by 100, e.g. 0.25 is stored as 25.0; the parcel
                    // path stores values already scaled.
                    setValue(jsonObj.getDouble("value") * 100 );
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AssetAllocation(Parcel source) {
        readFromParcel(source);
    }

    /**
     * An alias for the label that goes through setLabel, so names get the same single-line
     * treatment.
     */
    public void setName(final String name) {
        setLabel(name);
    }

    public String getName() {
        return getLabel();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLabel());
        dest.writeDouble(getValue());
    }

    public void readFromParcel(final Parcel source) {
        // Reads the label then the value, matching writeToParcel; the label passes through
        // setLabel again on the way in.
        setLabel(source.readString());
        setValue(source.readDouble());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AssetAllocation createFromParcel(Parcel source) {
            return new AssetAllocation(source);
        }

        public AssetAllocation[] newArray(int size) {
            return new AssetAllocation[size];
        }
    };

    /**
     * @param label
     *            the label to set, reduced to a single line
     */
    public void setLabel(String label) {
        try {
            // Uses Android's single-line transformation with no view; if it throws, the raw label
            // is stored unchanged.
            this.label = SingleLineTransformationMethod.getInstance().
                    getTransformation(label, null).toString();
        } catch (final Exception e) {
            e.printStackTrace();
            this.label = label;
        }
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public double getValue() {
        return value;
    }
}
