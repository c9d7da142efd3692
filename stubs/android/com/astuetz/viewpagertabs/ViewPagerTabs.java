// Small stand-in for the ViewPagerTabs library (not served by any registry here): a scrollable row
// of page titles, the current one highlighted, that selects a page when its title is tapped.
package com.astuetz.viewpagertabs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewPagerTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int TEXT_COLOR = 0xFF8A8A8A;
	private static final int TEXT_COLOR_CENTER = 0xFF1A1A1A;
	private static final int TAB_PADDING_DP = 12;

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mExternalListener;

	public ViewPagerTabs(Context context) {
		this(context, null);
	}

	public ViewPagerTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Titles share the width when they fit and scroll when they do not.
		setFillViewport(true);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds the pager, whose adapter must implement ViewPagerTabProvider. The tabs take the pager's
	 * only OnPageChangeListener; use setExternalOnPageChangeListener to hear page changes.
	 */
	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null || !(pager.getAdapter() instanceof ViewPagerTabProvider)) {
			throw new IllegalStateException("The ViewPager's adapter must implement ViewPagerTabProvider.");
		}
		mPager = pager;
		mPager.setOnPageChangeListener(this);

		mTabsContainer.removeAllViews();
		ViewPagerTabProvider provider = (ViewPagerTabProvider) pager.getAdapter();
		int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(provider.getTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(pager.getCurrentItem());
	}

	public void setExternalOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mExternalListener = listener;
	}

	/**
	 * Highlights the title at the position and scrolls it to the middle of the row.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTextColor(selected ? TEXT_COLOR_CENTER : TEXT_COLOR);
			tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
		final View selectedTab = mTabsContainer.getChildAt(position);
		if (selectedTab != null) {
			// Posted, because the tab has no position before the first layout.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mExternalListener != null) {
			mExternalListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mExternalListener != null) {
			mExternalListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mExternalListener != null) {
			mExternalListener.onPageScrollStateChanged(state);
		}
	}
}
