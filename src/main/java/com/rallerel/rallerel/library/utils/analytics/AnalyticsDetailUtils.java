package com.rallerel.rallerel.library.utils.analytics;

import com.galleren.library.utils.NumberFormatterUtils;
import com.rallerel.rallerel.library.model.analytics.AnalyticsDetail;
import com.rallerel.rallerel.library.model.analytics.AnalyticsOneDividend;
import com.rallerel.rallerel.library.model.analytics.AssetAllocation;
import com.rallerel.rallerel.library.model.analytics.GeoAllocation;
import com.rallerel.rallerel.library.model.analytics.RiskRange;

import java.util.ArrayList;

/**
 * Turns the analytics sections of the account into the name/value rows of the detail lists.
 */
public class AnalyticsDetailUtils {

	public static ArrayList<AnalyticsDetail> createAnalyticsDetailFromAssetAllocation(ArrayList<AssetAllocation> assets) {
		ArrayList<AnalyticsDetail> details = new ArrayList<AnalyticsDetail>();
		for (AssetAllocation asset : assets) {
			details.add(new AnalyticsDetail(asset.getLabel(), percent(asset.getValue()), false));
		}
		return details;
	}

	public static ArrayList<AnalyticsDetail> createAnalyticsDetailFromAnalyticsOneDividend(ArrayList<AnalyticsOneDividend> dividends) {
		ArrayList<AnalyticsDetail> details = new ArrayList<AnalyticsDetail>();
		for (AnalyticsOneDividend dividend : dividends) {
			details.add(new AnalyticsDetail(dividend.getLabel(),
					NumberFormatterUtils.formatDoubleToStringDecimalInCash(dividend.getSeries(), 2), false));
		}
		return details;
	}

	public static ArrayList<AnalyticsDetail> createAnalyticsDetailFromGeoAllocation(ArrayList<GeoAllocation> areas) {
		ArrayList<AnalyticsDetail> details = new ArrayList<AnalyticsDetail>();
		for (GeoAllocation area : areas) {
			details.add(new AnalyticsDetail(area.getLongName() != null ? area.getLongName() : area.getName(),
					percent(area.getPercent()), false));
		}
		return details;
	}

	/**
	 * The range at youIndex is the one the user's own beta falls in.
	 */
	public static ArrayList<AnalyticsDetail> createAnalyticsDetailFromRiskRange(ArrayList<RiskRange> ranges, int youIndex) {
		ArrayList<AnalyticsDetail> details = new ArrayList<AnalyticsDetail>();
		for (int i = 0; i < ranges.size(); i++) {
			RiskRange range = ranges.get(i);
			details.add(new AnalyticsDetail(range.getMin() + " - " + range.getMax(), percent(range.getPercent()),
					i == youIndex));
		}
		return details;
	}

	private static String percent(double value) {
		return NumberFormatterUtils.formatDoubleToStringDecimalInPercent(value);
	}
}
