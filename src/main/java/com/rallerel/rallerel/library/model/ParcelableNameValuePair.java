package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a name and a value, with an optional second value. The name "section" marks a
 * header row whose value is the header's title.
 */
public class ParcelableNameValuePair implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ParcelableNameValuePair createFromParcel(Parcel in) {
			return new ParcelableNameValuePair(in.readString(), in.readString(), in.readString());
		}

		public ParcelableNameValuePair[] newArray(int size) {
			return new ParcelableNameValuePair[size];
		}
	};

	private final String mName;
	private final String mValue;
	private final String mSecondaryValue;

	public ParcelableNameValuePair(String name, String value) {
		this(name, value, null);
	}

	public ParcelableNameValuePair(String name, String value, String secondaryValue) {
		mName = name;
		mValue = value;
		mSecondaryValue = secondaryValue;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public String getSecondaryValue() {
		return mSecondaryValue;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mValue);
		dest.writeString(mSecondaryValue);
	}
}
