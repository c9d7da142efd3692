package com.rallerel.rallerel.library.model;

/**
 * A header row in a list, with an optional second title and a "see all" link.
 */
public class ListViewSection {

	private final String mTitle;
	private final String mSecondaryTitle;
	private final boolean mSeeAllAvailable;

	public ListViewSection(String title, boolean seeAllAvailable) {
		this(title, null, seeAllAvailable);
	}

	public ListViewSection(String title, String secondaryTitle, boolean seeAllAvailable) {
		mTitle = title;
		mSecondaryTitle = secondaryTitle;
		mSeeAllAvailable = seeAllAvailable;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSecondaryTitle() {
		return mSecondaryTitle;
	}

	public boolean isSeeAllAvailable() {
		return mSeeAllAvailable;
	}
}
