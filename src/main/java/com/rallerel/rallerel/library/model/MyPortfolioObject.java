/*
 * Holds one linked portfolio source record (identifiers, a nickname, a portfolio count, a
 * last-sync timestamp, manual and valid-login flags, a graphic reference and three alias strings)
 * and lets it travel between Android components as a Parcelable. Fields are set through plain
 * setters or restored by the Parcel constructor, which the CREATOR calls. writeToParcel and that
 * constructor must handle the fields in exactly the same order and with the same types, or every
 * later field is read from the wrong bytes.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyPortfolioObject implements Parcelable{

    private String mId;
    private String mNickName;
    private int mPortfolioCount;
    private long mLastSyncDate;
    private boolean mManual;

    private boolean mHasValidLogin;
    private String mBrokerageGraphic;
    private String mUserNameAlias;

    private String mPasswordAlias;
    private String mAccountNumberAlias;
    private String mBrokerageId;

    public String getmId() { return mId; }

    public void setId(String id) {this.mId = id; }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public int getPortfolioCount() {
        return mPortfolioCount;
    }

    public void setPortfolioCount(int portfolioCount) {
        this.mPortfolioCount = portfolioCount;
    }

    public long getLastSyncDate() {
        return mLastSyncDate;
    }

    public void setLastSyncDate(long lastSyncDate) {
        this.mLastSyncDate = lastSyncDate;
    }

    public boolean isManual() {
        return mManual;
    }

    public void setManual(boolean manual) {
        this.mManual = manual;
    }

    public boolean isHasValidLogin() {
        return mHasValidLogin;
    }

    public void setHasValidLogin(boolean hasValidLogin) {
        this.mHasValidLogin = hasValidLogin;
    }

    public String getBrokerageGraphic() {
        return mBrokerageGraphic;
    }

    public void setBrokerageGraphic(String brokerageGraphic) {
        this.mBrokerageGraphic = brokerageGraphic;
    }

    public String getUserNameAlias() {
        return mUserNameAlias;
    }

    public void setUserNameAlias(String userNameAlias) {
        this.mUserNameAlias = userNameAlias;
    }

    public String getPasswordAlias() {
        return mPasswordAlias;
    }

    public void setPasswordAlias(String passwordAlias) {
        this.mPasswordAlias = passwordAlias;
    }

    public String getAccountNumberAlias() {
        return mAccountNumberAlias;
    }

    public void setAccountNumberAlias(String accountNumberAlias) {
        this.mAccountNumberAlias = accountNumberAlias;
    }

    public String getBrokerageId() {
        return mBrokerageId;
    }

    public void setBrokerageId(String brokerageId) {
        this.mBrokerageId = brokerageId;
    }

    /**
     * Starts every string at "" and every number and flag at zero or false, so a fresh object
     * never returns null from its getters until a setter or the Parcel constructor stores a null.
     */
    public MyPortfolioObject(){
        mId = "";
        mNickName = "";
        mPortfolioCount = 0;
        mLastSyncDate = 0;
        mManual = false;
        mHasValidLogin = false;
        mBrokerageGraphic = "";
        mUserNameAlias = "";
        mPasswordAlias = "";
        mAccountNumberAlias = "";
        mBrokerageId = "";
    }

    /**
     * Reads fields in the order writeToParcel writes them; readString yields null wherever a null
     * string was written.
     */
    public MyPortfolioObject(Parcel in){
        this.mId = in.readString();
        this.mNickName = in.readString();
        this.mPortfolioCount = in.readInt();
        this.mLastSyncDate = in.readLong();
        // Booleans travel as ints: writeToParcel stores 1 for true and 0 for false, and only the
        // value 1 reads back as true.
        this.mManual = in.readInt()==1;
        this.mHasValidLogin = in.readInt()==1;
        this.mBrokerageGraphic = in.readString();
        this.mUserNameAlias = in.readString();
        this.mPasswordAlias = in.readString();
        this.mAccountNumberAlias = in.readString();
        this.mBrokerageId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mNickName);
        dest.writeInt(this.mPortfolioCount);
        dest.writeLong(this.mLastSyncDate);
        // mManual and mHasValidLogin become 1 or 0 here; adding a field means adding a read of the
        // same type at the same position in the Parcel constructor.
        dest.writeInt(this.mManual?1:0);
        dest.writeInt(this.mHasValidLogin?1:0);
        dest.writeString(this.mBrokerageGraphic);
        dest.writeString(this.mUserNameAlias);
        dest.writeString(this.mPasswordAlias);
        dest.writeString(this.mAccountNumberAlias);
        dest.writeString(this.mBrokerageId);
    }

    /**
     * Lets Android rebuild instances from a Parcel by delegating to the Parcel constructor, and
     * supplies typed arrays when parceled collections are restored.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MyPortfolioObject createFromParcel(Parcel in) {
            return new MyPortfolioObject(in);
        }

        public MyPortfolioObject[] newArray(int size) {
            return new MyPortfolioObject[size];
        }
    };
}
