/*
 * Shows the detail screen for one analytics chart, chosen by an Integer intent extra: a list of
 * rows built from the account's analytics data, under a header that holds the chart. The chart is
 * either a local chart page in a WebView, fed through a JavaScript bridge that carries the
 * analytics JSON, or a bitmap taken from HomeActivity's memory cache when SVG is not supported.
 * onCreate closes the screen unless analytics JSON exists, then runs three set-up steps in a fixed
 * order: list view and bridge, then header views, then adapter and chart. The static screen size
 * and chart height are computed once and shared by later instances.
 */
package com.rallerel.rallerel.ui.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.AnalyticsDetailAdapter;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.analytics.AnalyticsDetailUtils;
import com.rallerel.rallerel.library.utils.analytics.ChartWebViewHandler;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.fragments.AnalyticsFragment;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;
import com.rallerel.rallerel.utils.SharedPreferencesHelper;

public class AnalyticsDetailActivity extends RalleRelActionBarActivity {

    /**
     * The chart ids index mPageTitles and both URL arrays, so the intent extra must be one of
     * these four values.
     */
    public static final int CHART_ID_ASSET_ALLOCATION = 0;
    public static final int CHART_ID_DIVIDENDS = 1;
    public static final int CHART_ID_GEOGRAPHIC_ALLOCATION = 2;
    public static final int CHART_ID_RISK = 3;

    /**
     * Cached on first use by getWebviewWidth or getWebviewHeight and kept across instances because
     * it is static.
     */
    private static Display display= null;

    // chart pages for Honeycomb and higher
    private static String[] mHoneycombChartUrls = {"file:///android_asset/charts/pie.html",
            "file:///android_asset/charts/dividends_non_svg.html",
            "file:///android_asset/charts/worldmap.html",
            "file:///android_asset/charts/risk.html",
            "file:///android_asset/charts/PerformanceChart.html"};
    // chart pages for older Android versions
    private static String[] mAndroidChartUrls = {"file:///android_asset/charts/pie_non_svg.html",
            "file:///android_asset/charts/dividends_non_svg.html",
            "file:///android_asset/charts/worldmap_non_svg.html",
            "file:///android_asset/charts/risk_non_svg.html",
            "file:///android_asset/charts/chart_android.html"};

    /**
     * Zero means not yet known; setupAndLoadChart fills it from the web view's measured height
     * once and reuses it on every later load and rotation.
     */
    private static double mChartCurrentHeight = 0;
    /**
     * Screen size in the display's natural orientation, filled once by getWebviewWidth; both zero
     * means not yet computed.
     */
    private static int mScreenHeight = 0;
    private static int mScreenWidth = 0;

    /**
     * Selects the title, the adapter rows, the analytics event, the cache key and the chart URL.
     */
    private int mCurrentChartId;
    private String[] mPageTitles;

    /**
     * Filled by setImageToImageView from the bitmap memory cache, only on the non-SVG path.
     */
    private Bitmap mAssestAllocationBitmap;
    private Bitmap mDividendsBitmap;
    private Bitmap mGeographicDistributionBitmap;
    private Bitmap mRiskBitmap;




    // Views
    private ListView mListView;
    /**
     * Lives in the list header inflated by setupChartHeader, and is configured again on each
     * setupAndLoadChart call.
     */
    private WebView mHeaderChartWebView;
    private TextView mHeaderTitleTextView1;
    private TextView mHeaderTitleTextView2;
    private ImageView mHeaderChartImageView;

    private LayoutInflater mInflater;



    /**
     * Bridge object exposed to the chart page; it carries the wrapped analytics JSON, the chart
     * size, the scale and the chart script.
     */
    private ChartWebViewHandler mJsInterface;



    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_analytics_detail);

        // All three checks must pass before set-up. The order of the calls matters:
        // setUpAnalyticsComponents uses the header views from setupChartHeader, which in turn
        // needs the list view and inflater from initializeAnalyticsDetailComponents.
        if (NonPersistentApplicationStore.dataManager != null
                && NonPersistentApplicationStore.dataManager.getAccount() != null
                && NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsJsonResponseString() != null) {
            initializeAnalyticsDetailComponents();
            setupChartHeader();
            setUpAnalyticsComponents();
        } else {
            // error scenario: no analytics data available, close the screen
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen and reports the item as handled; every other item is
        // delegated.
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    private void initializeAnalyticsDetailComponents() {

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Missing extras or a missing value throws, because getExtras() null cannot be
        // dereferenced and a null Integer cannot be unboxed to int.
        mCurrentChartId = (Integer) getIntent().getExtras().get(AnalyticsFragment.ANALYTICS_CHART_TYPE_INTENT_EXTRA_NAME);

        // Four slots, one per chart id; an id of 4 or more throws here at setTitle before any
        // chart work.
        mPageTitles = new String[4];
        mPageTitles[CHART_ID_ASSET_ALLOCATION] = getResources().getString(R.string.analytics_asset_allocation);
        mPageTitles[CHART_ID_DIVIDENDS] = getResources().getString(R.string.analytics_dividers);
        mPageTitles[CHART_ID_GEOGRAPHIC_ALLOCATION] = getResources().getString(R.string.analytics_geographic_allocation);
        mPageTitles[CHART_ID_RISK] = getResources().getString(R.string.analytics_risk);


        mListView = (ListView) findViewById(R.id.analytics_detail_listview);

        if (NonPersistentApplicationStore.dataManager != null
                && NonPersistentApplicationStore.dataManager.getAccount() != null
                && NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsJsonResponseString() != null) {
            // prepares the JSON data for charts javascript

            mJsInterface = new ChartWebViewHandler(
                    "{\"analyticsData\":" + NonPersistentApplicationStore.dataManager.getAccount()
                            .getAnalyticsJsonResponseString() + "}");
        } else {
            // empty initialized json provided to not crash the app
            // not an issue since this screen is only visible if there is data
            mJsInterface = new ChartWebViewHandler("");
        }

    }

    private void setUpAnalyticsComponents() {


        setTitle(mPageTitles[mCurrentChartId]);

        mHeaderTitleTextView1.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
        mHeaderTitleTextView2.setTypeface(TypeFacesManager.getIcsRobotoBold(this));

        // Each branch builds the rows and the two column headers from the same part of the account
        // analytics, then posts an event only if the analytics manager instance exists.
        if (mCurrentChartId == CHART_ID_ASSET_ALLOCATION) {
            mListView.setAdapter(new AnalyticsDetailAdapter(
                    this,
                    AnalyticsDetailUtils.createAnalyticsDetailFromAssetAllocation(
                            NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsAssetAlloc().getAssetList())));
            mHeaderTitleTextView1.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsAssetAlloc().getColumn1Name());
            mHeaderTitleTextView2.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsAssetAlloc().getColumn2Name());
            if (FlurryManager.getSharedInstance() != null) {
                FlurryManager.getSharedInstance().postEvent("viewDetailAllocation");
            }
        } else if (mCurrentChartId == CHART_ID_DIVIDENDS) {
            mListView.setAdapter(new AnalyticsDetailAdapter(
                    this,
                    AnalyticsDetailUtils.createAnalyticsDetailFromAnalyticsOneDividend(
                            NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsDividends().getDividendsList())));
            mHeaderTitleTextView1.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsDividends().getColumn1Name());
            mHeaderTitleTextView2.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsDividends().getColumn2Name());
            if (FlurryManager.getSharedInstance() != null) {
                FlurryManager.getSharedInstance().postEvent("viewDetailDividends");
            }
        } else if (mCurrentChartId == CHART_ID_GEOGRAPHIC_ALLOCATION) {
            mListView.setAdapter(new AnalyticsDetailAdapter(
                    this,
                    AnalyticsDetailUtils.createAnalyticsDetailFromGeoAllocation(
                            NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsGeoAlloc().getGeoList())));
            mHeaderTitleTextView1.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsGeoAlloc().getColumn1Name());
            mHeaderTitleTextView2.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsGeoAlloc().getColumn2Name());
            if (FlurryManager.getSharedInstance() != null) {
                FlurryManager.getSharedInstance().postEvent("viewDetailGeographic");
            }
        } else if (mCurrentChartId == CHART_ID_RISK) {
            // Risk rows also receive the user's index, unlike the other three charts.
            mListView.setAdapter(new AnalyticsDetailAdapter(
                    this,
                    AnalyticsDetailUtils.createAnalyticsDetailFromRiskRange(
                            NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsRisk().getRangeList(),
                            NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsRisk().getYouIndex())));
            mHeaderTitleTextView1.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsRisk().getColumn1Name());
            mHeaderTitleTextView2.setText(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsRisk().getColumn2Name());
            if (FlurryManager.getSharedInstance() != null) {
                FlurryManager.getSharedInstance().postEvent("viewDetailRisk");
            }
        }

        // SVG charts in a web view where supported, cached bitmaps otherwise
        if(PerfAndAccountChartView.isSVGSupported())loadSVGChartsAndUpdateTheUI();
        else   loadImageChartsAndUpdateTheUI(mCurrentChartId);

    }




    /**
     * Hides the web view so that only the cached bitmap shows; an unknown id leaves the image view
     * empty.
     */
    private void loadImageChartsAndUpdateTheUI(int chartId) {
        mHeaderChartWebView.setVisibility(View.GONE);
        switch (chartId) {
            case CHART_ID_ASSET_ALLOCATION:
                setImageToImageView(mHeaderChartImageView,
                        "nv.port.mobile.assetAllocationsChart");
                break;
            case CHART_ID_DIVIDENDS:
                setImageToImageView(mHeaderChartImageView,
                        "nv.port.mobile.dividendsChart");
                break;
            case CHART_ID_GEOGRAPHIC_ALLOCATION:
                setImageToImageView(mHeaderChartImageView,
                        "nv.port.mobile.geographicDistributionChart");
                break;
            case CHART_ID_RISK:
                setImageToImageView(mHeaderChartImageView,
                        "nv.port.mobile.riskChart");
                break;
            default:
                break;
        }
    }

    /**
     * The 500 ms delay lets the header web view be laid out, so getMeasuredHeight in
     * setupAndLoadChart is non-zero on the first load.
     */
    private void loadSVGChartsAndUpdateTheUI() {

        // delay so the web view has been measured before the chart is set up
        mHeaderChartWebView.postDelayed(new Runnable() {
            public void run() {
                setupAndLoadChart();
            }
        }, 500);
    }

    /**
     * Redraws the SVG chart after a rotation with the cached height and the width for the new
     * rotation; the bitmap path is left unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PerfAndAccountChartView.isSVGSupported()) setupAndLoadChart();
    }

    private void setupAndLoadChart() {
        mHeaderChartImageView.setVisibility(View.GONE);
        // If the view has not been measured yet, the height stays 0 and is tried again on the next
        // call.
        if (mChartCurrentHeight == 0) {
            mChartCurrentHeight = mHeaderChartWebView.getMeasuredHeight();
        }
        mJsInterface.setWebViewHeight(mChartCurrentHeight);
        // The chart is drawn 10 pixels narrower than the current screen width.
        mJsInterface.setWebViewWidth(getWebviewWidth() - 10);

        // Makes sure the chart script has been stored in preferences before it is read back on the
        // next line.
        SharedPreferencesHelper.saveJavascriptToSharedPreferencesIfNeeded(this);

        mJsInterface.setJavascript(SharedPreferencesWrapper.getJavaScript());
        if (mCurrentChartId == CHART_ID_ASSET_ALLOCATION) {
            // Pie scale is height / 2.5, so a 400 px chart gives 160.
            mJsInterface.setScaleLevelForPie(mChartCurrentHeight / 2.5);

        } else if(mCurrentChartId == CHART_ID_DIVIDENDS) {
            // Dividends scale is height / 160 / density * 0.8; for 480 px at density 1.5 that is 3
            // / 1.5 * 0.8 = 1.6.
            mJsInterface.setScaleLevelForPie((mChartCurrentHeight / 160 / getResources().getDisplayMetrics().density) * 0.8);
        }

        // Returns the same instance with the settings applied; the bridge is added again on every
        // call.
        mHeaderChartWebView = setupWebView(mHeaderChartWebView);

        // for honeycomb or higher version we load a different url
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mHeaderChartWebView.loadUrl(mHoneycombChartUrls[mCurrentChartId]);
        } else {
            mHeaderChartWebView.loadUrl(mAndroidChartUrls[mCurrentChartId]);
        }
    }

    /**
     * Builds the list header: web view, two column titles and the fallback image view. The web
     * view height is fixed here before layout.
     */
    private void setupChartHeader() {
        // set up the webView header
        View analyticsHeaderView = mInflater.inflate(R.layout.view_analytics_detail_webview, null);

        mHeaderChartWebView = (WebView) analyticsHeaderView.findViewById(R.id.analytics_detail_webview);
        ViewGroup.LayoutParams params = mHeaderChartWebView.getLayoutParams();
        params.height = getWebviewHeight();
        mHeaderChartWebView.setLayoutParams(params);

        mHeaderTitleTextView1 = (TextView) analyticsHeaderView.findViewById(R.id.analytics_detail_header1);
        mHeaderTitleTextView2 = (TextView) analyticsHeaderView.findViewById(R.id.analytics_detail_header2);
        mHeaderChartImageView = (ImageView)analyticsHeaderView.findViewById(R.id.analytics_detail_chart_imageview);

        // The header is added before setUpAnalyticsComponents sets the adapter, which older
        // ListView versions require.
        mListView.addHeaderView(analyticsHeaderView);

    }



    /**
     * Returns the current screen width in pixels. At first use it records the natural-orientation
     * size, swapping the metrics when rotated. For a 720x1280 phone read at 90 degrees, metrics
     * give 1280x720, so the stored height is 1280 and the width is 720. Later calls return 720 at
     * rotation 0 or 180 and 1280 at 90 or 270.
     */
    private int getWebviewWidth() {

        if(display == null){
            // getting display width
            display= getWindowManager().getDefaultDisplay();
        }
        // getting display height and width if havnt done so before.
        if(mScreenHeight == 0 && mScreenWidth == 0){
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            boolean naturalRotation = display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180;
            mScreenHeight = naturalRotation ? displaymetrics.heightPixels : displaymetrics.widthPixels;
            mScreenWidth = naturalRotation ? displaymetrics.widthPixels : displaymetrics.heightPixels;
        }

        return (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180 ) ? mScreenWidth : mScreenHeight;
    }


    /**
     * Half of the smaller screen side, read fresh on each call; a 720x1280 screen gives 360 in
     * either orientation.
     */
    private int getWebviewHeight() {
        if(display == null){
            // getting display width
            display= getWindowManager().getDefaultDisplay();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;
        return screenHeight < screenWidth ? screenHeight / 2 : screenWidth / 2;
    }

    /**
     *
     * Sets web view render priority high
     * Sets cache mode to load_no_cache
     * Enables Java script
     * Adds java script interface JSInterface
     * Enables app cache
     * Disables focus ability
     * @param wv
     * @return wv web view which has the above operations performed on it
     */
    private WebView setupWebView(WebView wv){
        // JavaScript must be on for the chart pages to run and reach the bridge.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The chart pages find the bridge under the global name JSInterface.
        wv.addJavascriptInterface(mJsInterface, "JSInterface");
        wv.getSettings().setAppCacheEnabled(true);
        wv.setFocusable(false);
        return wv;
    }

    /**
     * Looks up the bitmap for one of four known keys; on a cache miss or an unknown key the image
     * view keeps whatever it showed before.
     */
    private void setImageToImageView(ImageView imageView, String key) {
        if (key.equals("nv.port.mobile.assetAllocationsChart")){
            mAssestAllocationBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if(mAssestAllocationBitmap != null){
                imageView.setImageBitmap(mAssestAllocationBitmap);
            }

        }else if (key.equals("nv.port.mobile.dividendsChart")){
            mDividendsBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if(mDividendsBitmap != null){
                imageView.setImageBitmap(mDividendsBitmap);
            }

        }else if (key.equals("nv.port.mobile.geographicDistributionChart")){
            mGeographicDistributionBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if(mGeographicDistributionBitmap != null){
                imageView.setImageBitmap(mGeographicDistributionBitmap);
            }

        }else if (key.equals("nv.port.mobile.riskChart")){
            mRiskBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if(mRiskBitmap != null){
                imageView.setImageBitmap(mRiskBitmap);
            }

        }
    }
}
