// Small stand-in for the ViewPagerTabs library (not served by any registry here): the interface
// a pager adapter implements to give ViewPagerTabs its titles.
package com.astuetz.viewpagertabs;

public interface ViewPagerTabProvider {

	String getTitle(int position);
}
