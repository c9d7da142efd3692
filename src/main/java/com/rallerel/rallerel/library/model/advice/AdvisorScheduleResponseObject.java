/*
 * Wraps a single success flag for an advisor schedule request and parcels it as an int, with 1 for
 * true and 0 for false.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description : Defines advisor schedule response object
 */
public class AdvisorScheduleResponseObject implements Parcelable {

    private boolean mSuccess = false;

    public AdvisorScheduleResponseObject() {

    }

    public AdvisorScheduleResponseObject(Parcel in) {
        this();
        // Any value other than 1 reads back as false.
        mSuccess = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSuccess ? 1 : 0);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean mMessage) {
        this.mSuccess = mMessage;
    }

    public static final Creator<AdvisorScheduleResponseObject> CREATOR = new Creator<AdvisorScheduleResponseObject>() {
        @Override
        public AdvisorScheduleResponseObject createFromParcel(Parcel in) {
            return new AdvisorScheduleResponseObject(in);
        }

        @Override
        public AdvisorScheduleResponseObject[] newArray(int size) {
            return new AdvisorScheduleResponseObject[size];
        }
    };
}
