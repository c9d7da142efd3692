/*
 * Describes one row of an advice details list: up to three text values, an optional button click
 * listener, and an int type code. It is a plain holder, not Parcelable, since it carries a
 * View.OnClickListener. Each constructor sets only the fields its arguments cover, and the rest
 * stay null until a setter fills them.
 */
package com.rallerel.rallerel.library.model.advice;

import android.view.View;

/**
 * Description : Defines type of element
 */
public class AdviceDetailsListObject {

    private String mPrimaryValue;
    private String mSecondaryValue;
    private String mThirdValue;
    private View.OnClickListener mButtonClickListener;
    /**
     * Type code given by the caller; this class stores it and never checks it.
     */
    private int mType;

    public AdviceDetailsListObject(String primaryValue, String secondaryValue, String thirdValue, int type) {
        mPrimaryValue = primaryValue;
        mSecondaryValue = secondaryValue;
        mThirdValue = thirdValue;
        mType = type;
    }

    /**
     * The secondary value stays null with this constructor.
     */
    public AdviceDetailsListObject(String primaryValue, String thirdValue, int type) {
        mPrimaryValue = primaryValue;
        mThirdValue = thirdValue;
        mType = type;
    }

    /**
     * For rows with a button; the listener goes through its setter, and the secondary and third
     * values stay null.
     */
    public AdviceDetailsListObject(String primaryValue, View.OnClickListener buttonClickListener, int type) {
        mPrimaryValue = primaryValue;
        setButtonClickListener(buttonClickListener);
        mType = type;
    }

    /**
     * Only the primary value and type are set; the other two texts and the listener stay null.
     */
    public AdviceDetailsListObject(String primaryValue, int type){
        mPrimaryValue = primaryValue;
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getPrimaryValue() {
        return mPrimaryValue;
    }

    public void setPrimaryValue(String primaryValue) {
        this.mPrimaryValue = primaryValue;
    }

    public String getSecondaryValue() {
        return mSecondaryValue;
    }

    public void setSecondaryValue(String secondaryValue) {
        this.mSecondaryValue = secondaryValue;
    }

    public String getThirdValue() {
        return mThirdValue;
    }

    public void setThirdValue(String thirdValue) {
        this.mThirdValue = thirdValue;
    }

    public View.OnClickListener getButtonClickListener() {
        return mButtonClickListener;
    }

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.mButtonClickListener = buttonClickListener;
    }
}
