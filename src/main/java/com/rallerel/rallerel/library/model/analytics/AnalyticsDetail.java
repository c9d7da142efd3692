package com.rallerel.rallerel.library.model.analytics;

/**
 * One row of an analytics detail list: a name, its value, and whether it is the user's own row.
 */
public class AnalyticsDetail {

	private final String mName;
	private final String mValue;
	private final boolean mIsYou;

	public AnalyticsDetail(String name, String value, boolean isYou) {
		mName = name;
		mValue = value;
		mIsYou = isYou;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public boolean isYou() {
		return mIsYou;
	}
}
