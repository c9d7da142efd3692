/*
 * Shows one chart full screen, with no title bar, from data passed in the launching intent.
 * initDataFromBundle reads the JSON chart data, chart type, zoom level and stock object and posts
 * an analytics event chosen by the chart type. setupView then hands these, with the display
 * metrics, to PerfAndAccountChartView, so it must run after the bundle is read. Without extras the
 * fields keep their defaults (null strings and stock, type 0).
 */
package com.rallerel.rallerel.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.ui.activities.base.RalleRelActivity;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;

/**
 * Fullscreen Chart Activity
 * Shows a fullscreen mode of the selected chart
 */
@SuppressLint("SetJavaScriptEnabled")
public class FullscreenChartActivity extends RalleRelActivity{

    //Data
    private String mJsonData;
    private int mChartType;
    private String mZoomLevel;
    private StockPortfolio mStock;

    //Views
    private PerfAndAccountChartView mChartView;

    //Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fullscreen_chart);

        initDataFromBundle();
        initView();
        setupView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    // Activity initialization ===============================================================
    private void initDataFromBundle() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mJsonData = data.getString("chart_data");
            // getInt gives 0 when "chart_type" is missing, so that value decides which analytics
            // event is posted.
            mChartType = data.getInt("chart_type");
            mZoomLevel = data.getString("chart_zoomLevel");
            mStock = (StockPortfolio) data.getParcelable("stockObj");

            // CHART_TYPE_STOCK is the stock chart type
            if(mChartType == PerfAndAccountChartView.CHART_TYPE_STOCK){
                FlurryManager.getSharedInstance().postEvent("viewFullStockChart");
            }
            else{
                FlurryManager.getSharedInstance().postEvent("viewFullPerf");
            }
        }
    }

    private void initView(){
        mChartView = (PerfAndAccountChartView)findViewById(R.id.fullscreen_chart_chartView);
    }

    private void setupView(){
        // The display metrics describe the current screen size and density for the chart view's
        // content.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The stock and context are set on the view before setUpWebViewContent builds the content
        // from the JSON, type and zoom level.
        mChartView.setStockObject(mStock);
        mChartView.setContext(getApplicationContext());
        mChartView.setUpWebViewContent(mJsonData, mChartType, true, dm, mZoomLevel);
    }
}
