/*
 * Holds a highlight value and a secondary value, each with its own label, plus a list of detail
 * rows, a logo URL and a ticker, and parcels them. Every text field starts as an empty string, so
 * getters return "" until a setter or a parcel read stores something else, which may be null. The
 * Parcel constructor must read in the order writeToParcel writes: the two labels, the detail rows,
 * highlight, secondary, logo URL, ticker.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description : Defines the current element in advice details object.
 */
public class Current implements Parcelable{

    private String mHighlightLabel = "";

    private String mSecondaryLabel = "";

    /**
     * Rows that arrive through a parcel keep their value exactly as written, because the
     * AdviceDetailObject parcel constructor skips setValue's reformatting.
     */
    private ArrayList<AdviceDetailObject> mCurrentDetailsDetails = new ArrayList<>();

    private String mHighlight= "";

    private String mSecondary= "";

    private String mLogoUrl = "";

    private String mTicker = "";

    public Current() {
    }

    public Current(Parcel in){
        // The default constructor creates the detail list first, so readTypedList can fill it in
        // place.
        this();
        mHighlightLabel = in.readString();
        mSecondaryLabel = in.readString();
        in.readTypedList(mCurrentDetailsDetails, AdviceDetailObject.CREATOR);
        mHighlight = in.readString();
        mSecondary = in.readString();
        mLogoUrl = in.readString();
        mTicker = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHighlightLabel);
        dest.writeString(mSecondaryLabel);
        // Written as a typed list without class names, so the reader must pass
        // AdviceDetailObject.CREATOR.
        dest.writeTypedList(mCurrentDetailsDetails);
        dest.writeString(mHighlight);
        dest.writeString(mSecondary);
        dest.writeString(mLogoUrl);
        dest.writeString(mTicker);
    }

    public static final Creator<Current> CREATOR = new Creator<Current>() {
        @Override
        public Current createFromParcel(Parcel in) {
            return new Current(in);
        }

        @Override
        public Current[] newArray(int size) {
            return new Current[size];
        }
    };

    public String getHighlightLabel() {
        return mHighlightLabel;
    }

    public void setHighlightLabel(String highlightLabel) {
        this.mHighlightLabel = highlightLabel;
    }

    public String getSecondaryLabel() {
        return mSecondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.mSecondaryLabel = secondaryLabel;
    }

    /**
     * Returns the live list; adding to it changes this object and what writeToParcel later writes.
     */
    public ArrayList<AdviceDetailObject> getCurrentDetailsDetails() {
        return mCurrentDetailsDetails;
    }

    public void setCurrentDetailsDetails(ArrayList<AdviceDetailObject> currentDetailsDetails) {
        this.mCurrentDetailsDetails = currentDetailsDetails;
    }

    public String getHighlight() {
        return mHighlight;
    }

    public void setHighlight(String highlight) {
        this.mHighlight = highlight;
    }

    public String getSecondary() {
        return mSecondary;
    }

    public void setSecondary(String secondary) {
        this.mSecondary = secondary;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }

    public String getTicker() {
        return mTicker;
    }

    public void setTicker(String ticker) {
        this.mTicker = ticker;
    }
}
