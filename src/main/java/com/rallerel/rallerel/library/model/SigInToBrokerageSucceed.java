/*
 * Carries the url, message and source id of a successful brokerage sign-in as a Parcelable, so it
 * can be passed between Android components.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SigInToBrokerageSucceed implements Parcelable {

	private String mUrl;
	private String mMessage;
	private String mSourceID;

	public SigInToBrokerageSucceed() {
		super();
	}

	public SigInToBrokerageSucceed(Parcel in) {
		super();
		mUrl = in.readString();
		mMessage = in.readString();
		mSourceID = in.readString();
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getSourceID() {
		return mSourceID;
	}

	public void setSourceID(String srcId) {
		this.mSourceID = srcId;
	}

	/**
	 * Rebuilds instances through the Parcel constructor when Android unparcels them.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SigInToBrokerageSucceed createFromParcel(Parcel in) {
			return new SigInToBrokerageSucceed(in);
		}

		public SigInToBrokerageSucceed[] newArray(int size) {
			return new SigInToBrokerageSucceed[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the three strings in the order the Parcel constructor reads them; nulls are
		// allowed and read back as null.
		dest.writeString(mUrl);
		dest.writeString(mMessage);
		dest.writeString(mSourceID);
	}
}
