/*
 * Holds one recommended brokerage for display: text fields, logo and account-opening URLs, two
 * lists of advice detail objects, fee and savings strings, a tracking event and a current flag.
 * The no-argument constructor gives every field a non-null start value (an empty string, an empty
 * list or a new TrackingEvent), and the Parcel constructor builds on it. writeToParcel and the
 * Parcel constructor must move the fields in the same order. Most string setters ignore the
 * literal text "null".
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecommendedBrokerage implements Parcelable {

    private String mLogoUrl;
    private String mHighlight;
    private String mSecondary;
    private String mSpecialOffers;
    private String mHighlightLabel;
    private String mSecondaryLabel;
    private String mName;
    private String mAccountOpenUrl;
    private ArrayList<AdviceDetailObject> mAdviceDetails;
    private ArrayList<AdviceDetailObject> mAdviceMain;
    private String mEstimatedFee;
    private String mSavings;
    private TrackingEvent mTrackingEvent;
    private boolean mCurrent;

    public RecommendedBrokerage() {
        mLogoUrl = "";
        mHighlight = "";
        mSecondary = "";
        mSpecialOffers = "";
        mHighlightLabel = "";
        mSecondaryLabel = "";
        mName = "";
        mAccountOpenUrl = "";
        mAdviceDetails = new ArrayList<AdviceDetailObject>();
        mAdviceMain = new ArrayList<AdviceDetailObject>();
        mTrackingEvent = new TrackingEvent();
        mEstimatedFee = "";
        mSavings = "";
        mCurrent = false;

    }

    /**
     * True only when the logo URL is empty and the main advice list has no items; the name,
     * details and other fields are not checked. For example, an empty logo URL with two main
     * advice items gives false.
     */
    public boolean isEmpty() {
        return !(mLogoUrl.length() != 0 || mAdviceMain.size() != 0);
    }

    public RecommendedBrokerage(Parcel in) {
        // Runs the default constructor first so both advice lists exist for readTypedList to fill
        // in place.
        this();
        // Reads must follow exactly the order used in writeToParcel; moving or adding a field on
        // one side shifts every later value.
        mLogoUrl = in.readString();
        mHighlight = in.readString();
        mSecondary = in.readString();
        mSpecialOffers = in.readString();
        mHighlightLabel = in.readString();
        mSecondaryLabel = in.readString();
        mName = in.readString();
        mAccountOpenUrl = in.readString();
        in.readTypedList(mAdviceDetails, AdviceDetailObject.CREATOR);
        in.readTypedList(mAdviceMain, AdviceDetailObject.CREATOR);
        // Uses TrackingEvent's class loader to rebuild the nested object that writeParcelable
        // stored.
        mTrackingEvent = in.readParcelable(TrackingEvent.class.getClassLoader());
        mEstimatedFee = in.readString();
        mSavings = in.readString();
        // The flag is stored as an int: 1 means true, and any other value means false.
        mCurrent = in.readInt() == 1;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mLogoUrl);
        out.writeString(mHighlight);
        out.writeString(mSecondary);
        out.writeString(mSpecialOffers);
        out.writeString(mHighlightLabel);
        out.writeString(mSecondaryLabel);
        out.writeString(mName);
        out.writeString(mAccountOpenUrl);
        out.writeTypedList(mAdviceDetails);

        out.writeTypedList(mAdviceMain);

        // Passes the incoming flags on, so the nested TrackingEvent is written under the same
        // parcel flags.
        out.writeParcelable(mTrackingEvent, flags);
        out.writeString(mEstimatedFee);
        out.writeString(mSavings);
        out.writeInt( mCurrent ? 1 : 0);
    }

    public static final Parcelable.Creator<RecommendedBrokerage> CREATOR
            = new Parcelable.Creator<RecommendedBrokerage>() {

        @Override
        public RecommendedBrokerage createFromParcel(Parcel source) {
            return new RecommendedBrokerage(source);
        }

        @Override
        public RecommendedBrokerage[] newArray(int size) {
            return new RecommendedBrokerage[size];
        }
    };


    public String getLogoUrl() {
        return mLogoUrl;
    }

    /**
     * Skips the exact text "null", so the field keeps its earlier value (an empty string if it was
     * never set). A null argument throws NullPointerException from equals. The other text setters
     * with this check behave the same way.
     */
    public void setLogoUrl(String logoUrl) {
        if (logoUrl.equals("null")) {

        } else {
            this.mLogoUrl = logoUrl;
        }
    }

    public String getHighlight() {
        return mHighlight;
    }

    public void setHighlight(String highlight) {
        if (highlight.equals("null")) {

        } else {
            this.mHighlight = highlight;
        }
    }

    public String getSecondary() {
        return mSecondary;
    }

    public void setSecondary(String secondary) {
        if (secondary.equals("null")) {

        } else {
            this.mSecondary = secondary;
        }
    }

    public String getSpecialOffers() {
        return mSpecialOffers;
    }

    public void setSpecialOffers(String specialOffers) {
        // Here the literal comes first, so a null argument passes the check and is stored;
        // hasSpecialOffer then treats it as no offer.
        if ("null".equals(specialOffers)) {

        } else {
            this.mSpecialOffers = specialOffers;
        }
    }

    public String getHighlightLabel() {
        return mHighlightLabel;
    }

    public void setHighlightLabel(String highlightLabel) {
        if (highlightLabel.equals("null")) {

        } else {
            this.mHighlightLabel = highlightLabel;
        }
    }

    public String getSecondaryLabel() {
        return mSecondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        if (secondaryLabel.equals("null")) {

        } else {
            this.mSecondaryLabel = secondaryLabel;
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if (name.equals("null")) {

        } else {
            this.mName = name;
        }
    }

    public String getAccountOpenUrl() {
        return mAccountOpenUrl;
    }

    public void setAccountOpenUrl(String accountOpenUrl) {
        if (accountOpenUrl.equals("null")) {

        } else {
            this.mAccountOpenUrl = accountOpenUrl;
        }

    }

    public ArrayList<AdviceDetailObject> getAdviceDetails() {
        return mAdviceDetails;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list appear here and
     * are written by writeToParcel. setAdviceMain works the same way.
     */
    public void setAdviceDetails(ArrayList<AdviceDetailObject> adviceDetails) {
        this.mAdviceDetails = adviceDetails;
    }

    public TrackingEvent getTrackingEvent() {
        return mTrackingEvent;
    }

    public void setTrackingEvent(TrackingEvent mTrackingEvent) {
        this.mTrackingEvent = mTrackingEvent;
    }

    public String getEstimatedFee() {
        return mEstimatedFee;
    }

    /**
     * Unlike the text setters above, this stores any value, including "null" and null.
     */
    public void setEstimatedFee(String mEstimatedFee) {
        this.mEstimatedFee = mEstimatedFee;
    }

    public String getSavings() {
        return mSavings;
    }

    public void setSavings(String mSavings) {
        this.mSavings = mSavings;
    }

    public ArrayList<AdviceDetailObject> getAdviceMain() {
        return mAdviceMain;
    }

    public void setAdviceMain(ArrayList<AdviceDetailObject> mAdviceMain) {
        this.mAdviceMain = mAdviceMain;
    }

    public boolean isCurrent() {
        return mCurrent;
    }

    public void setCurrent(boolean mCurrent) {
        this.mCurrent = mCurrent;
    }

    public boolean hasSpecialOffer() {
        // True only for a non-null, non-empty value that is not "null" in any letter case. For
        // example, "NULL" gets past setSpecialOffers but gives false here.
        return mSpecialOffers != null && mSpecialOffers.length() > 0 && !mSpecialOffers.equalsIgnoreCase("null");
    }


}
