package com.rallerel.rallerel.library.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One beta range of the risk analytics: its bounds ("min", "max") and the share of users whose
 * portfolio falls in it ("percent", a fraction shown multiplied by 100 like the allocations).
 */
public class RiskRange implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public RiskRange createFromParcel(Parcel source) {
			return new RiskRange(source.readDouble(), source.readDouble(), source.readDouble());
		}

		public RiskRange[] newArray(int size) {
			return new RiskRange[size];
		}
	};

	private final double mMin;
	private final double mMax;
	private final double mPercent;

	public RiskRange(JSONObject jsonObj) throws JSONException {
		this(jsonObj.getDouble("min"), jsonObj.getDouble("max"), jsonObj.getDouble("percent") * 100);
	}

	private RiskRange(double min, double max, double percent) {
		mMin = min;
		mMax = max;
		mPercent = percent;
	}

	public double getMin() {
		return mMin;
	}

	public double getMax() {
		return mMax;
	}

	public double getPercent() {
		return mPercent;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(mMin);
		dest.writeDouble(mMax);
		dest.writeDouble(mPercent);
	}
}
