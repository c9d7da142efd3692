/*
 * Holds one advisor's name, factsheet URL, applicable fee, detail rows, advisor id and office id,
 * and parcels them as a unit. Each detail row is written by its own writeToParcel inside a typed
 * list. The Parcel constructor must read in the same order writeToParcel writes: name, factsheet
 * URL, fee, detail rows, advisor id, office id.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Defines the advisor data.
 */
public class AdviserObject implements Parcelable {

    private String mName = "";
    private String mFactsheetUrl = "";
    /**
     * Defaults to 0.0 when never set; nothing here checks its sign or range.
     */
    private double mApplicableFee = 0.0;
    private ArrayList<AdviceDetailObject> mListElements = new ArrayList<>();
    private String advisorId = "";
    private String officeId = "";


    public AdviserObject() {

    }


    public AdviserObject(Parcel in) {
        // The default constructor creates the detail list that readTypedList then fills in place.
        this();
        mName = in.readString();
        mFactsheetUrl = in.readString();
        mApplicableFee = in.readDouble();
        in.readTypedList(mListElements, AdviceDetailObject.CREATOR);
        advisorId = in.readString();
        officeId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mFactsheetUrl);
        dest.writeDouble(mApplicableFee);
        // Written without class names, so the reader must pass AdviceDetailObject.CREATOR.
        dest.writeTypedList(mListElements);
        dest.writeString(advisorId);
        dest.writeString(officeId);
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public double getApplicableFee() {
        return mApplicableFee;
    }

    public void setApplicableFee(double mApplicableFee) {
        this.mApplicableFee = mApplicableFee;
    }

    public String getFactsheetUrl() {
        return mFactsheetUrl;
    }

    public void setFactsheetUrl(String mFactsheetUrl) {
        this.mFactsheetUrl = mFactsheetUrl;
    }

    /**
     * Returns the live list rather than a copy; changes to it change this advisor and what gets
     * parcelled.
     */
    public ArrayList<AdviceDetailObject> getListElements() {
        return mListElements;
    }

    public void setListElements(ArrayList<AdviceDetailObject> mListElements) {
        this.mListElements = mListElements;
    }

    public String getAdvisorId() {
        return advisorId;
    }

    public void setAdvisorId(String advisorId) {
        this.advisorId = advisorId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public static final Creator<AdviserObject> CREATOR = new Creator<AdviserObject>() {
        @Override
        public AdviserObject createFromParcel(Parcel in) {
            return new AdviserObject(in);
        }

        @Override
        public AdviserObject[] newArray(int size) {
            return new AdviserObject[size];
        }
    };


}
