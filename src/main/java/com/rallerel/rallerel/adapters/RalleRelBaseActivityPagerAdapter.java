/*
 * Feeds the main view pager five fixed fragment pages, one per position, and supplies each tab's
 * title to the tab strip through ViewPagerTabProvider from the titles array given at construction.
 */
package com.rallerel.rallerel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.rallerel.rallerel.ui.fragments.AdviceFragment;
import com.rallerel.rallerel.ui.fragments.AnalyticsFragment;
import com.rallerel.rallerel.ui.fragments.HoldingsFragment;
import com.rallerel.rallerel.ui.fragments.MoversFragment;
import com.rallerel.rallerel.ui.fragments.OverviewFragment;
import com.rallerel.rallerel.ui.fragments.RalleRelFragment;

/**
 * Supplies the pages and tab titles of the main view pager
 */
public class RalleRelBaseActivityPagerAdapter extends FragmentPagerAdapter implements ViewPagerTabProvider {

    /**
     * The number of pages
     */
    private static final int NUMBER_OF_PAGES = 5;

    /**
     * The titles of the pages
     */
    private String[] fragmentTitles;

    public RalleRelBaseActivityPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        fragmentTitles = titles;
    }

    @Override
    public int getCount() {
        // Fixed at five to match the cases in getItem; raising it without adding a case makes
        // getItem return null for the new position.
        return NUMBER_OF_PAGES;
    }

    @Override
    public Fragment getItem(int position) {

        RalleRelFragment f = null;

        // A new fragment is built on each call; position 0 maps to advice, 2 to overview and 4 to
        // analytics.
        switch (position) {
            case 0: f = new AdviceFragment();
                break;
            case 1: f = new MoversFragment();
                break;
            case 2: f = new OverviewFragment();
                break;
            case 3: f = new HoldingsFragment();
                break;
            case 4: f = new AnalyticsFragment();
                break;

        }
        return f;
    }

    @Override
    public String getTitle(int position) {
        // Reads the constructor's array directly, so it needs at least NUMBER_OF_PAGES entries or
        // this throws ArrayIndexOutOfBoundsException.
        return fragmentTitles[position];
    }


}
