/*
 * Holds display strings for a portfolio's name, total balance, cash balance and day change. Each
 * string is built from the values passed to its lazy getter on the first call and then cached. A
 * getter fills its field only while that field is null, so later calls return the stored string
 * and ignore their arguments; a setter can replace a cached value or clear it by passing null. The
 * four strings travel through a Parcel in one fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package com.rallerel.rallerel.library.model.formatted;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleren.library.utils.NumberFormatterUtils;

public class FormattedPortfolio implements Parcelable{

	// PROPERTIES
	private String formattedName;
	private String formattedTotalBalance;
	private String formattedTotalCashBalance;
	private String formattedTodaysChange;

	// CONSTRUCTORS
	public FormattedPortfolio() {
	}

	public FormattedPortfolio(Parcel source){
		this();
		formattedName=source.readString();
		formattedTotalBalance=source.readString();
		formattedTotalCashBalance=source.readString();
		formattedTodaysChange=source.readString();
	}

	// LAZY METHODS
	public String getFormattedName(String sourceDisplayName, String qualifier) {
		// Built once from these inputs: ("Growth", "IRA") gives "Growth IRA", (null, "IRA") or
		// ("", "IRA") gives "IRA", and (null, null) gives an empty string, which is non-null and
		// so also stays cached.
		if (formattedName==null){
			formattedName = sourceDisplayName;
			if (formattedName != null && formattedName.length()>0){
				formattedName += " ";
			}else{
				formattedName="";
			}
			if (qualifier!=null)
				formattedName += qualifier;
		}
		return formattedName;
	}

	public String getFormattedTotalBalance(double totalBalance) {
		if (formattedTotalBalance==null){
			formattedTotalBalance = NumberFormatterUtils.formatDoubleToStringDecimalInCash(totalBalance, 2);
		}
		return formattedTotalBalance;
	}

	public String getFormattedTotalCashBalance(double totalCashBalance) {
		if (formattedTotalCashBalance==null){
			formattedTotalCashBalance = ""+NumberFormatterUtils.formatDoubleToStringDecimalInCash(totalCashBalance, 0);
		}
		return formattedTotalCashBalance;
	}

	public String getFormattedChange(double todaysChange, double todaysChangePercent) {
		if (formattedTodaysChange==null){
			// The amount is formatted with 2 decimals and the percent is placed in parentheses
			// after it; both come from the first call's arguments.
			formattedTodaysChange = ""+NumberFormatterUtils.formatDoubleToStringDecimalInCash(todaysChange, 2) + " ("+NumberFormatterUtils.formatDoubleToStringDecimalInPercent(todaysChangePercent)+")";
		}
		return formattedTodaysChange;
	}

	// SETTERS
	public void setFormattedName(String formattedName) {
		this.formattedName = formattedName;
	}

	public void setFormattedTotalBalance(String formattedTotalBalance) {
		this.formattedTotalBalance = formattedTotalBalance;
	}

	public void setFormattedTotalCashBalance(String formattedTotalCashBalance) {
		this.formattedTotalCashBalance = formattedTotalCashBalance;
	}

	/**
	 * This replaces the same cached string that getFormattedChange builds, so a value set here is
	 * what that getter returns afterwards.
	 */
	public void setFormattedChangePercent(String formattedChangePercent) {
		this.formattedTodaysChange = formattedChangePercent;
	}

	// PARCEL
	public static final Parcelable.Creator<FormattedPortfolio> CREATOR = new Parcelable.Creator<FormattedPortfolio>() {
		public FormattedPortfolio createFromParcel(Parcel source) {
			return new FormattedPortfolio(source);
		}
		public FormattedPortfolio[] newArray(int size) {
			return new FormattedPortfolio[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the read order in the Parcel constructor; reordering these writes would swap
		// fields on the receiving side.
		dest.writeString(formattedName);
		dest.writeString(formattedTotalBalance);
		dest.writeString(formattedTotalCashBalance);
		dest.writeString(formattedTodaysChange);
	}

}
