/*
 * Holds one recommended product: highlight and secondary texts with their labels, special offers,
 * two advice detail lists, a ticker, a product name, a tracking event and a current flag. The
 * no-argument constructor gives every field a non-null start value. The Parcel constructor reuses
 * it, then reads the fields back in the order writeToParcel wrote them. The setters store their
 * argument as given, with no check for the text "null".
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecommendedProducts implements Parcelable {

    private String mHighlight;
    private String mSecondary;
    private String mSpecialOffers;
    private String mHighlightLabel;
    private String mSecondaryLabel;
    private ArrayList<AdviceDetailObject> mAdviceDetails;
    private ArrayList<AdviceDetailObject> mAdviceMain;
    private String mTicker;
    private TrackingEvent mTrackingEvent;
    private String mProductName;
    private boolean mCurrent;

    public RecommendedProducts() {
        mHighlight = "";
        mSecondary = "";
        mSpecialOffers = "";
        mHighlightLabel = "";
        mSecondaryLabel = "";
        mAdviceDetails = new ArrayList<AdviceDetailObject>();
        mAdviceMain = new ArrayList<AdviceDetailObject>();
        mTicker = "";
        mTrackingEvent = new TrackingEvent();
        mProductName = "";
        mCurrent = false;
    }

    public RecommendedProducts(Parcel in) {
        // Runs the default constructor so the two advice lists exist for readTypedList to fill in
        // place.
        this();
        mHighlight = in.readString();
        mSecondary = in.readString();
        mSpecialOffers = in.readString();
        mHighlightLabel = in.readString();
        mSecondaryLabel = in.readString();
        // Details are read before main advice, matching the write order; swapping them would give
        // each list the other's items.
        in.readTypedList(mAdviceDetails, AdviceDetailObject.CREATOR);
        in.readTypedList(mAdviceMain, AdviceDetailObject.CREATOR);
        // The ticker comes after both lists and before the tracking event, as in writeToParcel.
        // Any reorder on one side shifts every later field.
        mTicker = in.readString();

        mTrackingEvent = in.readParcelable(TrackingEvent.class.getClassLoader());

        mProductName = in.readString();
        // Restores the flag from the int that writeToParcel stores as 1 for true and 0 for false.
        mCurrent = in.readInt() == 1;

    }

    @Override
    public int describeContents() { return 0; }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mHighlight);
        out.writeString(mSecondary);
        out.writeString(mSpecialOffers);
        out.writeString(mHighlightLabel);
        out.writeString(mSecondaryLabel);
        out.writeTypedList(mAdviceDetails);

        out.writeTypedList(mAdviceMain);

        out.writeString(mTicker);
        out.writeParcelable(mTrackingEvent, flags);
        out.writeString(mProductName);
        out.writeInt( mCurrent ? 1 : 0);
    }

    /**
     * Parcel uses this creator to rebuild instances. createFromParcel hands off to the Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<RecommendedProducts> CREATOR
            = new Parcelable.Creator<RecommendedProducts>() {

        @Override
        public RecommendedProducts createFromParcel(Parcel source) {
            return new RecommendedProducts(source);
        }

        @Override
        public RecommendedProducts[] newArray(int size) {
            return new RecommendedProducts[size];
        }
    };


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

    public String getSpecialOffers() {
        return mSpecialOffers;
    }

    public void setSpecialOffers(String specialOffers) {
        // Stores the value as given, so null or the text "null" can be kept.
        this.mSpecialOffers = specialOffers;
    }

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

    public ArrayList<AdviceDetailObject> getAdviceDetails() {
        return mAdviceDetails;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later edits to that list are seen
     * here and parcelled. setAdviceMain works the same way.
     */
    public void setAdviceDetails(ArrayList<AdviceDetailObject> adviceDetails) {
        this.mAdviceDetails = adviceDetails;
    }

    public String getTicker() {
        return mTicker;
    }

    public void setTicker(String mTicker) {
        this.mTicker = mTicker;
    }

    public TrackingEvent getTrackingEvent() {
        return mTrackingEvent;
    }

    public void setTrackingEvent(TrackingEvent mTrackingEvent) {
        this.mTrackingEvent = mTrackingEvent;
    }


    public ArrayList<AdviceDetailObject> getAdviceMain() {
        return mAdviceMain;
    }

    public void setAdviceMain(ArrayList<AdviceDetailObject> mAdviceMain) {
        this.mAdviceMain = mAdviceMain;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String mProductName) {
        this.mProductName = mProductName;
    }

    public boolean isCurrent() {
        return mCurrent;
    }

    public void setCurrent(boolean mCurrent) {
        this.mCurrent = mCurrent;
    }
}
