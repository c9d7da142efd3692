/*
 * Interface for a view bound to a ViewPager that also receives the pager's page-change callbacks
 * through the listener type it extends.
 */
package com.rallerel.rallerel.ui.views;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
