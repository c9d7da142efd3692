/*
 * Carries the data sent with an advisor request: a specialties code, zip code, problem id and
 * type, and contact info. It parcels them in that order. No setter validates its argument; each
 * stores what it is given.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description : Defines the advisor data
 */
public class AdvisorDataObject implements Parcelable {
    /**
     * -1 means no specialties value has been set.
     */
    private int mSpecialties = -1;
    private String mZipCode = "";
    private String mProblemId = "";
    private String mProblemType = "";
    private String mContactInfo = "";

    public AdvisorDataObject() {


    }

    public AdvisorDataObject(Parcel in) {
        this();
        // Fields are read in exactly the order writeToParcel writes them. Changing one method
        // without the other misreads every later field.
        mSpecialties = in.readInt();
        mZipCode = in.readString();
        mProblemId = in.readString();
        mProblemType = in.readString();
        mContactInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The int goes first, so the reader must call readInt before the four readString calls.
        dest.writeInt(mSpecialties);
        dest.writeString(mZipCode);
        dest.writeString(mProblemId);
        dest.writeString(mProblemType);
        dest.writeString(mContactInfo);
    }

    public static final Creator<AdvisorDataObject> CREATOR = new Creator<AdvisorDataObject>() {
        @Override
        public AdvisorDataObject createFromParcel(Parcel in) {
            return new AdvisorDataObject(in);
        }

        @Override
        public AdvisorDataObject[] newArray(int size) {
            return new AdvisorDataObject[size];
        }
    };

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String mZipCode) {
        this.mZipCode = mZipCode;
    }

    public String getProblemId() {
        return mProblemId;
    }

    public void setProblemId(String mProblemId) {
        this.mProblemId = mProblemId;
    }

    public String getProblemType() {
        return mProblemType;
    }

    public void setProblemType(String mProblemType) {
        this.mProblemType = mProblemType;
    }

    public int getSpecialties() {
        return mSpecialties;
    }

    public void setSpecialties(int mSpecialties) {
        this.mSpecialties = mSpecialties;
    }

    public String getContactInfo() {
        return mContactInfo;
    }

    public void setContactInfo(String mContactInfo) {
        this.mContactInfo = mContactInfo;
    }
}
