/*
 * Groups a status message, the advisors that match, and whether the zip code was valid, and
 * parcels them together. Each AdviserObject in the list is written and rebuilt through its own
 * parcel methods, so its detail rows go along with it. The reader must follow the write order:
 * message, advisor list, then the validity flag as 1 or 0.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description : Defines the advisor status data.
 */
public class AdvisorStatusDataObject implements Parcelable {

    private String mMessage = "";
    private ArrayList<AdviserObject> mAdvisorsData = new ArrayList<>();
    /**
     * Defaults to false, so an object that was never filled in reports the zip code as invalid.
     */
    private boolean mIsValidZipCode = false;

    public AdvisorStatusDataObject() {

    }

    public AdvisorStatusDataObject(Parcel in) {
        this();
        mMessage = in.readString();
        // The default constructor has already created the list that readTypedList fills here.
        in.readTypedList(mAdvisorsData, AdviserObject.CREATOR);
        mIsValidZipCode = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMessage);
        dest.writeTypedList(mAdvisorsData);
        dest.writeInt(mIsValidZipCode ? 1 : 0);
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<AdviserObject> getmAdvisorsData() {
        return mAdvisorsData;
    }

    public void setmAdvisorsData(ArrayList<AdviserObject> mAdvisorsData) {
        this.mAdvisorsData = mAdvisorsData;
    }

    public boolean isValidZipCode() {
        return mIsValidZipCode;
    }

    public void setValidZipCode(boolean mIsValidZipCode) {
        this.mIsValidZipCode = mIsValidZipCode;
    }

    public static final Creator<AdvisorStatusDataObject> CREATOR = new Creator<AdvisorStatusDataObject>() {
        @Override
        public AdvisorStatusDataObject createFromParcel(Parcel in) {
            return new AdvisorStatusDataObject(in);
        }

        @Override
        public AdvisorStatusDataObject[] newArray(int size) {
            return new AdvisorStatusDataObject[size];
        }
    };
}
