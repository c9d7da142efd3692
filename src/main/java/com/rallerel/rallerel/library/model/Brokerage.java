/*
 * Holds one brokerage's display and login metadata and moves it between Android components as a
 * Parcelable. Values arrive through setters, the copy constructor or the Parcel constructor.
 * setName and setGraphic transform their input, while the copy and Parcel paths assign fields
 * directly and so skip those transforms. writeToParcel and the Parcel constructor must keep the
 * same field order for a round trip to restore every value.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleren.library.utils.StringHelper;
import com.rallerel.rallerel.library.constants.ServerConstants;

public class Brokerage implements Parcelable {

    private String mAccountNumberAlias;
    private String mGraphic;
    private String mId;
    private String mName;
    private String mPasswordAlias;
    private int mPriority;
    private String mTip;
    private String mUsernameAlias;
    private String mWebsite;
    private String mSearchTag;
    private boolean mIsUpdate;
    private boolean mBeta;

    public Brokerage() {
        setUpdate(false);
    }

    /**
     * Copies each field one by one, including the search tag, so the copy keeps a hand-set tag
     * instead of recomputing it from the name; the String fields are immutable, so sharing their
     * references leaves the two objects independent.
     */
    public Brokerage(Brokerage copy) {
        this.mId = copy.getId();
        this.mGraphic = copy.getGraphic();
        this.mUsernameAlias = copy.getUsernameAlias();
        this.mWebsite = copy.getWebsite();
        this.mPriority = copy.getPriority();
        this.mName = copy.getName();
        this.mTip = copy.getTip();
        this.mPasswordAlias = copy.getPasswordAlias();
        this.mAccountNumberAlias = copy.getAccountNumberAlias();
        this.mSearchTag = copy.getSearchTag();
        this.mIsUpdate = copy.isUpdate();
        this.mBeta = copy.isBeta();
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, graphic, username alias, website,
     * priority, name, tip, password alias, account number alias, search tag, then the update and
     * beta flags.
     */
    public Brokerage(Parcel in) {
        mId = in.readString();
        mGraphic = in.readString();
        mUsernameAlias = in.readString();
        mWebsite = in.readString();
        mPriority = in.readInt();
        mName = in.readString();
        mTip = in.readString();
        mPasswordAlias = in.readString();
        mAccountNumberAlias = in.readString();
        mSearchTag = in.readString();
        // Flags travel as ints, and only 1 reads back as true, so any other stored value becomes
        // false.
        mIsUpdate = in.readInt() == 1 ? true : false;
        mBeta = in.readInt() == 1 ? true : false;
    }

    public String getAccountNumberAlias() {
        return mAccountNumberAlias;
    }

    public void setAccountNumberAlias(String accountNumberAlias) {
        mAccountNumberAlias = accountNumberAlias;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUsernameAlias() {
        return mUsernameAlias;
    }

    public void setUsernameAlias(String usernameAlias) {
        mUsernameAlias = usernameAlias;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getTip() {
        return mTip;
    }

    public void setTip(String tip) {
        mTip = tip;
    }

    public String getPasswordAlias() {
        return mPasswordAlias;
    }

    public void setPasswordAlias(String passwordAlias) {
        mPasswordAlias = passwordAlias;
    }

    public String getName() {
        return mName;
    }

    /**
     * Also rebuilds mSearchTag from the name, so a tag set earlier with setSearchTag is
     * overwritten; call setSearchTag after setName to keep a custom tag.
     */
    public void setName(String brokerageName) {
        mName = brokerageName;
        mSearchTag = StringHelper.removeSpecialAndWhiteCharsFromString(brokerageName);
    }

    public String getGraphic() {
        return mGraphic;
    }

    public void setGraphic(String BrokerageLogoUrl) {
        // Rewrites every occurrence of ServerConstants.URL_BASE in the given URL to a fixed legacy
        // host before storing it; a URL without that base is stored unchanged, and a null argument
        // throws NullPointerException.
        mGraphic = BrokerageLogoUrl.replace(ServerConstants.URL_BASE, "http://www.legacy-portal.example");
    }

    public String getSearchTag() {
        return mSearchTag;
    }

    public void setSearchTag(String mSearchTag) {
        this.mSearchTag = mSearchTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mGraphic);
        dest.writeString(mUsernameAlias);
        dest.writeString(mWebsite);
        dest.writeInt(mPriority);
        dest.writeString(mName);
        dest.writeString(mTip);
        dest.writeString(mPasswordAlias);
        dest.writeString(mAccountNumberAlias);
        dest.writeString(mSearchTag);
        dest.writeInt(mIsUpdate ? 1 : 0);
        dest.writeInt(mBeta ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Brokerage createFromParcel(Parcel source) {
            return new Brokerage(source);
        }

        @Override
        public Brokerage[] newArray(int size) {
            return new Brokerage[size];
        }
    };

    public boolean isUpdate() {
        return mIsUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        mIsUpdate = isUpdate;
    }

    public boolean isBeta() {
        return mBeta;
    }

    public void setBeta(boolean mBeta) {
        this.mBeta = mBeta;
    }
}
