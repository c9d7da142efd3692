/*
 * Runs a paged set of education images with a circle page indicator bound to the pager. On each
 * page change the action bar shows a page counter, and the skip button reads done on the last
 * page. The home and skip menu items both close the screen without a transition animation, and
 * skip also posts an analytics event.
 */
package com.rallerel.rallerel.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.EduImagePagerAdapter;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.views.CirclePageIndicator;

// handles the view pager for the edu screens
public class EduActivity extends RalleRelActionBarActivity {
    /**
     * Passed to setEduSkipButtonTitle to pick the button label; the two values only need to be
     * distinct.
     */
    public static final int HEADER_BUTTON_TYPE_DONE = 1223;
    public static final int HEADER_BUTTON_TYPE_SKIP = 1234;

    // Views
    private ViewPager mViewPager;
    private CirclePageIndicator mPagerIndicator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("viewFirstEdu");
        }

        setContentView(R.layout.activity_edu);

        initializeViews();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both close paths call overridePendingTransition(0, 0) right after finish() to suppress
        // the exit animation; handled items still return the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.menu_skip_edu:
                finish();
                overridePendingTransition(0, 0);
                if (FlurryManager.getSharedInstance() != null) {
                    FlurryManager.getSharedInstance().postEvent("skipFirstEdu");
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mViewPager = (ViewPager) findViewById(R.id.edu_viewpager);
        mPagerIndicator = (CirclePageIndicator) findViewById(R.id.edu_pager_indicator);
    }

    private void setupViews() {

        mViewPager.setAdapter(new EduImagePagerAdapter(getApplicationContext()));
        mPagerIndicator.setViewPager(mViewPager);
        mPagerIndicator.setSnap(true);
        // The listener is set on the indicator, which is bound to the pager by setViewPager above.
        mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Index of the last page, so 5 pages gives 4.
                int pagerCount = mViewPager.getAdapter().getCount() - 1;

                // The last page switches the button to done, and the second-to-last page switches
                // it back to skip when the user swipes back; other pages leave the label as it is.
                if (position == pagerCount) {
                    getActionBarHelper().setEduSkipButtonTitle(HEADER_BUTTON_TYPE_DONE);

                } else if (position == pagerCount - 1) {
                    getActionBarHelper().setEduSkipButtonTitle(HEADER_BUTTON_TYPE_SKIP);
                }

                // The total in the counter is fixed at 5 and does not follow the adapter count, so
                // page index 2 shows "3 of 5".
                String pageNumTitleTxt = (position + 1) + " of 5";
                getActionBarHelper().setActionBarTitle(pageNumTitleTxt);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

}
