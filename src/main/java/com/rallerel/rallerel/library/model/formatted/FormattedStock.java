/*
 * Caches display strings for a stock's price, net change and percent change, computing each on the
 * first call to its lazy getter and reusing it afterwards. NaN inputs become "NA" instead of a
 * number. The no-argument getters return whatever is cached, possibly null, which lets a subclass
 * copy these strings; setters and the Parcel round trip fill the fields directly.
 */
package com.rallerel.rallerel.library.model.formatted;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleren.library.utils.NumberFormatterUtils;

public class FormattedStock implements Parcelable{

	// PROPERTIES
	private String formattedPrice;
	private String formattedChangeNet;
	private String formattedChangePercent;
	
	// CONSTRUCTORS
	public FormattedStock() {
	}
	
	public FormattedStock(Parcel in){
		this();
		formattedPrice = in.readString();
		formattedChangeNet = in.readString(); 
		formattedChangePercent = in.readString();  
	}

	// LAZY METHODS
	public String getFormattedPrice(double price) {
		if (formattedPrice==null){
			if (!Double.isNaN(price)){
				// Prices above 1000 are formatted with 0 decimals and the rest with 2, so 1500.25
				// uses 0 and exactly 1000 still uses 2.
				if (price > 1000){
					formattedPrice = "" + NumberFormatterUtils.formatDoubleForDecimals(price, 0);
				}else{
					formattedPrice = "" + NumberFormatterUtils.formatDoubleForDecimals(price, 2);
				}
			}else{
				formattedPrice = "NA";
			}
		}
		return formattedPrice;
	}

	public String getFormattedChangeNet(double changeNet) {
		if (formattedChangeNet==null){
			if (!Double.isNaN(changeNet)){
				formattedChangeNet = "" + NumberFormatterUtils.formatDoubleForDecimals(changeNet, 2);
			}else{
				formattedChangeNet = "NA"; 
			}
		}
		return formattedChangeNet;
	}

	public String getFormattedChangePercent(double changePercent) {
		if (formattedChangePercent==null){
			if (!Double.isNaN(changePercent)){
				// One decimal is requested and "%" is appended after the formatter's output, so
				// 2.345 is passed with a count of 1 before the sign is added.
				formattedChangePercent = NumberFormatterUtils.formatDoubleForDecimals(changePercent, 1) + "%";
			}else{
				formattedChangePercent = "NA"; 
			}
		}
		return formattedChangePercent;
	}
	
	/**
	 * Returns the cached price without computing it; this is null until a lazy getter or setter
	 * has filled it.
	 */
	public String getFormattedPrice() {
		return formattedPrice;
	}

	public String getFormattedChangeNet() {
		return formattedChangeNet;
	}

	public String getFormattedChangePercent() {
		return formattedChangePercent;
	}

	public void setFormattedPrice(String formattedPrice) {
		this.formattedPrice =  formattedPrice;
	}

	public void setFormattedChangeNet(String formattedChangeNet) {
		this.formattedChangeNet = formattedChangeNet;
	}

	public void setFormattedChangePercent(String formattedChangePercent) {
		this.formattedChangePercent =  formattedChangePercent;
	}

	// PARCEL
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor, and FormattedStockPortfolio reads its own
		// fields right after these three, so any change here shifts its reads too.
		dest.writeString(formattedPrice);
		dest.writeString(formattedChangeNet);
		dest.writeString(formattedChangePercent);
	}
	
	public static final Parcelable.Creator<FormattedStock> CREATOR = new Parcelable.Creator<FormattedStock>() {
		public FormattedStock createFromParcel(Parcel source) {
			return new FormattedStock(source);
		}
		public FormattedStock[] newArray(int size) {
			return new FormattedStock[size];
		}
	};
	
}
