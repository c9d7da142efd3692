package com.rallerel.rallerel.library.utils.analytics;

import com.rallerel.rallerel.library.model.analytics.GeoAllocation;

import java.util.Comparator;

/**
 * Largest geographic area first.
 */
public class SortGeoAllocationByPercent implements Comparator<GeoAllocation> {

	public int compare(GeoAllocation first, GeoAllocation second) {
		return Double.compare(second.getPercent(), first.getPercent());
	}
}
