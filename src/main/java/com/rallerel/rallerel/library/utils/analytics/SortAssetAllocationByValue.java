package com.rallerel.rallerel.library.utils.analytics;

import com.rallerel.rallerel.library.model.analytics.AssetAllocation;

import java.util.Comparator;

/**
 * Largest asset class first.
 */
public class SortAssetAllocationByValue implements Comparator<AssetAllocation> {

	public int compare(AssetAllocation first, AssetAllocation second) {
		return Double.compare(second.getValue(), first.getValue());
	}
}
