/*
 * Holds one label and value pair from an advice's details. It reformats some values as they are
 * set, based on the label already stored. setValue reads mLabel, so setLabel must be called first;
 * otherwise the value is kept as given.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleren.library.utils.DateFormatterUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Defines advice data element
 */
public class AdviceDetailObject implements Parcelable {

    private String mValue = "";
    private String mLabel = "";

    public AdviceDetailObject() {

    }

    /**
     * Reads straight into the fields, skipping setValue, so a parcelled value comes back exactly
     * as it was stored, with no second M suffix or date change.
     */
    public AdviceDetailObject(Parcel in) {
        this();
        mValue = in.readString();
        mLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mValue);
        dest.writeString(mLabel);
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Worked cases: with label "Net Assets", "12.5" becomes "12.5M"; with label "Inception Date",
     * "25/03/2014" is parsed as dd/MM/yyyy and becomes "03/2014". Any other label, or a null
     * label, keeps the input unchanged.
     */
    public void setValue(String mHighlightLabel) {
        // If label is net assets appending M at the end for million
        if(mLabel!=null && mLabel.equals("Net Assets"))
            mValue = mHighlightLabel + "M";

            // If label is inception date, reformat the date as MM/yyyy
        else if(mLabel!=null && mLabel.equals("Inception Date")){
            try {
                Date d = DateFormatterUtils.getDateFromStringUsingPattern(mHighlightLabel,"dd/MM/yyyy");
                SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy");
                mValue = formatter.format(d);
            } catch (Exception e) {
                // Any exception while parsing or formatting, whatever its cause, keeps the input
                // string unchanged.
                mValue = mHighlightLabel;
            }
        }
        else
            mValue = mHighlightLabel;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mSecondaryLabel) {
        this.mLabel = mSecondaryLabel;
    }


    public static final Creator<AdviceDetailObject> CREATOR = new Creator<AdviceDetailObject>() {
        @Override
        public AdviceDetailObject createFromParcel(Parcel in) {
            return new AdviceDetailObject(in);
        }

        @Override
        public AdviceDetailObject[] newArray(int size) {
            return new AdviceDetailObject[size];
        }
    };
}
