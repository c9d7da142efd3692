/*
 * Callback contract with one method, which is passed the new item count when a filter result
 * changes.
 */
package com.rallerel.rallerel.utils;

public interface ListViewAdapterFilterResultChangeListener {

	public void onFilterResultChanged(int newCount);
}
