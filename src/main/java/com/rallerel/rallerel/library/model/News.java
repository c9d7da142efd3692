/*
 * Holds one news article's identifiers, publication details, headline, link, tier, excerpt and
 * ticker, and turns the publication name and date into a single display line.
 * getPublicationInfoString builds that line once and caches it in mPublicationText. The cache is
 * also written to and read from the Parcel, so a restored copy returns the same text without
 * recomputing it.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleren.library.utils.DateFormatterUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class News implements Parcelable {
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        public News[] newArray(int size) {
            return new News[size];
        }
    };
	
	private String mArticleId;
	private String mScore;
	private String mDatePublishedRaw;
	private String mDatePublished;
	private String mPublicationName;
	private String mHeadline;
	private String mUrl;
	private int mTier;
	private String mExcerpt;
	private String mTicker;	
	/**
	 * Cached result of getPublicationInfoString; null means it has not been built yet or the last
	 * date parse failed.
	 */
	private String mPublicationText;
	
	
	public News() {
		super();
	}

	public News(Parcel in) {
		super();
		mArticleId = in.readString();
		mScore = in.readString();
		mDatePublishedRaw = in.readString();
		mDatePublished = in.readString();
		mPublicationName = in.readString();
		mHeadline = in.readString();
		mUrl = in.readString();
		mTier = in.readInt();
		mExcerpt = in.readString();
		mTicker = in.readString();
		mPublicationText = in.readString();		
	}

	public String getArticleId() {
		return mArticleId;
	}

	public void setArticleId(String articleId) {
		this.mArticleId = articleId;
	}

	public String getScore() {
		return mScore;
	}

	public void setScore(String score) {
		this.mScore = score;
	}

	public String getDatePublishedRaw() {
		return mDatePublishedRaw;
	}

	public void setDatePublishedRaw(String datePublishedRaw) {
		this.mDatePublishedRaw = datePublishedRaw;
	}

	public String getDatePublished() {
		return mDatePublished;
	}

	public void setDatePublished(String datePublished) {
		this.mDatePublished = datePublished;
	}

	public String getPublicationName() {
		return mPublicationName;
	}

	public void setPublicationName(String publicationName) {
		this.mPublicationName = publicationName;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public void setHeadline(String headline) {
		this.mHeadline = headline;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public int getTier() {
		return mTier;
	}

	public void setTier(int tier) {
		this.mTier = tier;
	}

	public String getExcerpt() {
		return mExcerpt;
	}

	public void setExcerpt(String excerpt) {
		this.mExcerpt = excerpt;
	}

	public String getTicker() {
		return mTicker;
	}

	public void setTicker(String ticker) {
		this.mTicker = ticker;
	}	
	
	/**
	 * Later calls return the cached text, so changing the publication name or date after the first
	 * call does not change the result.
	 */
	public String getPublicationInfoString() {
		if (mPublicationText == null) {
			mPublicationText = "";
			String formattedPublishDate = "";

			// Only mDatePublished is parsed; mDatePublishedRaw plays no part in the display line.
			if (mDatePublished != null) {
				// Parse date
				try {					
					Date publishDate = DateFormatterUtils.getDateFromStringUsingPattern(this.mDatePublished, 
							"yyyy-MM-dd HH:mm:ss z");
					Calendar publish = Calendar.getInstance();
					publish.setTime(publishDate);
					
					Calendar now = Calendar.getInstance();
					now.setTime(new Date());
					
					// Picks the format by comparing calendar year and day of year in the device's
					// default time zone: the same day shows only the time, the same year adds day
					// and month, and any other year also adds the year.
					if(publish.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
						if(publish.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
							formattedPublishDate = DateFormatterUtils.getStringFromDateUsingPattern(publishDate, "h:mma");
						} else {
							formattedPublishDate = DateFormatterUtils.getStringFromDateUsingPattern(publishDate, "dd MMM, h:mma");
						}
						
					} else {
						formattedPublishDate = DateFormatterUtils.getStringFromDateUsingPattern(publishDate, "dd MMM ''yy, h:mma");
					}
				} catch (ParseException e) {
					e.printStackTrace();
					// Resetting the cache to null and returning "" makes the next call try the
					// parse again instead of caching an empty line.
					mPublicationText = null;
					return "";
				}

			}

			if (mPublicationName != null) {
				mPublicationText += mPublicationName;
			}

			// Puts the separator only between two parts: a name and a date give "Name, date", a
			// null name gives the date alone, and a null name and null date give "".
			if (mDatePublished != null) {
				if (mPublicationText.equals("")) {
					mPublicationText += formattedPublishDate;
				} else {
					mPublicationText += ", " + formattedPublishDate;
				}
			}
			
			
		}

		return mPublicationText;
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mArticleId);
		dest.writeString(mScore);
		dest.writeString(mDatePublishedRaw);
		dest.writeString(mDatePublished);
		dest.writeString(mPublicationName);
		dest.writeString(mHeadline);
		dest.writeString(mUrl);
		dest.writeInt(mTier);
		dest.writeString(mExcerpt);
		dest.writeString(mTicker);		
		// Order here must match the Parcel constructor field by field, including the cached
		// mPublicationText at the end.
		dest.writeString(mPublicationText);		
	}
}
