/*
 * Extends the stock's cached display strings with holding figures: units, market value, total gain
 * as amount and percent, day gain and cost basis. As in the base class, each getter builds its
 * string once and then returns the cache regardless of later arguments. Money amounts are shown as
 * a sign-and-dollar prefix plus the absolute value, with decimals dropped above
 * NumberFormatterUtils.CUT_OFF_DECIMALS_THRESHOLD. Parceling writes the base class fields first
 * and then the six own fields, and the Parcel constructor reads them back in the same order.
 */
package com.rallerel.rallerel.library.model.formatted;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleren.library.utils.NumberFormatterUtils;

public class FormattedStockPortfolio extends FormattedStock{

	// PROPERTIES
	private String formattedUnits;
	private String formattedValue;
	private String formattedGainNet;
	private String formattedGainPercent;
	private String formattedDayGainNet;
	private String formattedCostBasis; 
	
	// CONSTRUCTORS
	public FormattedStockPortfolio() {
	}
	
	/**
	 * Copies only the strings the given stock has already cached; the holding fields stay null and
	 * are computed later. A null argument leaves every field null.
	 */
	public FormattedStockPortfolio(FormattedStock formattedStock) {
		if (formattedStock!=null){
			setFormattedPrice(formattedStock.getFormattedPrice());
			setFormattedChangeNet(formattedStock.getFormattedChangeNet());
			setFormattedChangePercent(formattedStock.getFormattedChangePercent());
		}
	}
	
	public FormattedStockPortfolio(Parcel in){
		super(in);
		formattedUnits = in.readString();
		formattedValue = in.readString();
		formattedGainNet = in.readString();
		formattedGainPercent = in.readString();
		formattedDayGainNet = in.readString();
		formattedCostBasis = in.readString();
	}
	
	// LAZY METHODS
	public String getFormattedValue(double value) {
		if (formattedValue==null){
			if (!Double.isNaN(value)){
				// The sign goes into the prefix and the magnitude goes to the formatter, so -12.5
				// becomes "-$" followed by 12.5 at 2 decimals; -0.0 compares as >= 0 and gets "$".
				if (value >= 0)
					formattedValue = "$";
				else
					formattedValue = "-$";
				int decimalsCount = 2;
				if (Math.abs(value) > NumberFormatterUtils.CUT_OFF_DECIMALS_THRESHOLD)
					decimalsCount = 0;
				formattedValue += NumberFormatterUtils.formatDoubleForDecimals(Math.abs(value), decimalsCount);
			}else{
				formattedValue = "NA";
			}
		}
		return formattedValue;
	}

	public String getFormattedGainNet(double gainNet) {
		if (formattedGainNet==null){
			// Unlike the value, the sign is left to the formatter and no dollar sign is added; for
			// NaN the threshold test is false and the count goes unused.
			int decimalsCount = 2;
			if (Math.abs(gainNet) > NumberFormatterUtils.CUT_OFF_DECIMALS_THRESHOLD)
				decimalsCount = 0;
			if (!Double.isNaN(gainNet))
				formattedGainNet = "" +NumberFormatterUtils.formatDoubleForDecimals(gainNet, decimalsCount);
			else
				formattedGainNet = "NA";
		}
		return formattedGainNet;
	}

	public String getFormattedGainPercent(double gainPercent) {
		if (formattedGainPercent==null){
			if (!Double.isNaN(gainPercent))
				formattedGainPercent = NumberFormatterUtils.formatDoubleForDecimals(gainPercent, 1) + "%";
			else
				formattedGainPercent = "NA";
		}
		return formattedGainPercent;
	}

	public String getFormattedDayGainNet(double dayGainNet) {
		if (formattedDayGainNet==null){
			if (!Double.isNaN(dayGainNet)){
				// Same sign and threshold scheme as getFormattedValue: a day gain of -3.456 gives
				// "-$" plus 3.456 formatted at 2 decimals.
				if (dayGainNet >= 0)
					formattedDayGainNet = "$";
				else
					formattedDayGainNet = "-$";
				int decimals = 2;
				if (Math.abs(dayGainNet) > NumberFormatterUtils.CUT_OFF_DECIMALS_THRESHOLD)
					decimals = 0;
				formattedDayGainNet += NumberFormatterUtils.formatDoubleForDecimals(Math.abs(dayGainNet), decimals);
			}else{
				formattedDayGainNet = "NA";
			}
		}
		return formattedDayGainNet;
	}
	
	public String getFormattedCostBasis(double costBasis) {
		if (formattedCostBasis==null){
			if (!Double.isNaN(costBasis)){
				if (costBasis >= 0)
					formattedCostBasis = "$";
				else
					formattedCostBasis = "-$";
				int decimals = 2;
				if (Math.abs(costBasis) > NumberFormatterUtils.CUT_OFF_DECIMALS_THRESHOLD)
					decimals = 0;
				formattedCostBasis += NumberFormatterUtils.formatDoubleForDecimals(Math.abs(costBasis), decimals);
			}else{
				formattedCostBasis = "NA";
			}
		}
		return formattedCostBasis;
	}
	
	public String getFormattedUnits(double units){
		if (formattedUnits==null)
			formattedUnits = NumberFormatterUtils.formatDoubleForDecimals(units, 2);
		return formattedUnits;
	}

	// PARCEL
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields must go first because the Parcel constructor calls super(in) before it
		// reads these six in this order.
		super.writeToParcel(dest, flags);
		dest.writeString(formattedUnits);
		dest.writeString(formattedValue);
		dest.writeString(formattedGainNet);
		dest.writeString(formattedGainPercent);
		dest.writeString(formattedDayGainNet);
		dest.writeString(formattedCostBasis);
	}
	
	public static final Parcelable.Creator<FormattedStockPortfolio> CREATOR = new Parcelable.Creator<FormattedStockPortfolio>() {
		public FormattedStockPortfolio createFromParcel(Parcel source) {
			return new FormattedStockPortfolio(source);
		}
		public FormattedStockPortfolio[] newArray(int size) {
			return new FormattedStockPortfolio[size];
		}
	};
}
