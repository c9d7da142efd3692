/*
 * Holds a watchlist's id, name and live holdings list, and carries them through a Parcel.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A watchlist of the account: its id, name and the stocks on it, passed as a Parcelable in the
 * order id, name, holdings.
 */
public class Watchlist implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Watchlist createFromParcel(Parcel in) {
			return new Watchlist(in);
		}

		public Watchlist[] newArray(int size) {
			return new Watchlist[size];
		}
	};

	private String mId;
	private String mName;
	/**
	 * Initialised here so getHoldings never returns null and the Parcel constructor has a list to
	 * fill.
	 */
	private ArrayList<StockWatchlist> mHoldings = new ArrayList<StockWatchlist>();

	public Watchlist() {
		super();
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; changing one order without the
	 * other misreads the Parcel.
	 */
	public Watchlist(Parcel in) {
		this();
		mId = in.readString();
		mName = in.readString();
		in.readTypedList(mHoldings, StockWatchlist.CREATOR);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Returns the list itself, so callers add and remove holdings in place.
	 */
	public ArrayList<StockWatchlist> getHoldings() {
		return mHoldings;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeTypedList(mHoldings);
	}
}
