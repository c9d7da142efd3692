/*
 * Shows portfolio analytics: the risk beta, the dividend yield, four chart thumbnails and a main
 * chart that switches between performance and account value. onActivityCreated looks up the views,
 * styles them and wires their listeners, then fills text from NonPersistentApplicationStore's
 * account and images from bitmaps fetched by key from HomeActivity's memory cache. Each chart's
 * progress bar is hidden only once that chart's bitmap is found. The spinner's choice is kept in a
 * static field, so it survives re-creation and decides which main chart is loaded and which chart
 * type the full view opens. refreshFragmentContent toggles the empty-portfolio panel and reruns
 * the data step.
 */
package com.rallerel.rallerel.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleren.library.utils.NumberFormatterUtils;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.SpinnerAdapter;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.AnalyticsDetailActivity;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.ArrayList;

public class AnalyticsFragment extends RalleRelFragment {

    private View mRootView;
    private TextView mRiskPercent;
    private TextView mDividendsPercent;
    private TextView mRiskPercentSubtitle;
    private TextView mDividendsSubtitle;

    private TextView mPreSpinnerTextView;

    private View perfChartView;

    private Spinner mChartModeSpinner;
    private ArrayList<String> chartModes;

    /**
     * Static, so it is shared by every instance and the last spinner position carries over to a
     * newly created fragment. 0 means Performance and any other value means Account Value. Only
     * the spinner listener writes it; setup and the main chart click read it.
     */
    private static int chartSelection = 0;

    private ImageView mAssetAllocationImageView;
    private ImageView mDividendsImageView;
    private ImageView mGeographicDistributionImageView;
    private ImageView mRiskImageView;
    private ImageView mMainChartImageView;

    /**
     * Each field holds the last cache lookup for its key and is overwritten on every lookup,
     * including with null.
     */
    private Bitmap mMainChartBitmap;
    private Bitmap mRiskBitmap;
    private Bitmap mDividendsBitmap;
    private Bitmap mAssestAllocationBitmap;
    private Bitmap mGeographicDistributionBitmap;

    /**
     * The click handlers below put an int from 0 to 3 under this name to pick the detail chart.
     */
    public static String ANALYTICS_CHART_TYPE_INTENT_EXTRA_NAME = "chartType";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        // The cast fails if the layout's root is not a RelativeLayout.
        return (RelativeLayout) inflater.inflate(R.layout.fragment_analytics, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: the first step sets mRootView and the view fields that the second
        // dereferences. initializeData reads the spinner position, so the spinner must already
        // have its adapter and its restored selection.
        super.onActivityCreated(savedInstanceState);
        initializeAnalyticsComponents();
        setUpAnalyticsComponents();
        initializeData();
    }

    private void initializeData() {
        // With no user data nothing is filled in, so the text views keep their layout defaults and
        // every progress bar stays visible.
        if (NonPersistentApplicationStore.isUserDataAvailable()) {

            if (NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsRisk() != null) {
                // The beta is formatted to one decimal place, and the same one-decimal value as a
                // double picks the color. A beta shown as "1.2" gives the subtitle "Your portfolio
                // is collectively 1.2 times as volatile as the S&P 500".
                String percent = NumberFormatterUtils.formatDoubleForDecimals(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsRisk().getBeta(), 1);
                if (mRiskPercent != null) {
                    mRiskPercent.setText(percent);
                    mRiskPercent.setTextColor(ColorUtils.getColorByValueForAnalytics(NumberFormatterUtils.getDoubleForDecimals(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsRisk().getBeta(), 1), getActivity()));
                }
                if (mRiskPercentSubtitle != null) {
                    mRiskPercentSubtitle.setText("Your portfolio is collectively " + percent + " times as volatile as the S&P 500");
                }
            }

            //Dividends
            if (NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsDividends() != null) {
                // The displayed text goes through the percent formatter, while the color uses the
                // yield reduced to one decimal. mDividendsSubtitle gets a typeface in setup but no
                // text.
                if (mDividendsPercent != null) {
                    mDividendsPercent.setText(NumberFormatterUtils.formatDoubleToStringDecimalInPercent(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsDividends().getYield()));
                    mDividendsPercent.setTextColor(ColorUtils.getColorByValueForAnalytics(NumberFormatterUtils.getDoubleForDecimals(NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsDividends().getYield(), 1), getActivity()));
                }
            }
            // Runs whenever user data is available, even if the risk or dividends analytics are
            // null.
            setImageCharts();
        }
    }

    /**
     * Dispatches on the key. Each known key reads its bitmap from HomeActivity's cache and stores
     * it in the matching field. If the bitmap is non-null, it sets the image and hides that
     * chart's progress bar. The dividends and risk keys also reveal their text layouts, so those
     * blocks stay hidden until their charts arrive. An unknown key does nothing.
     */
    private void setImageToImageView(ImageView imageView, String key) {
        // Both main-chart keys share one field and the progress bar nested inside the included
        // performance chart view, so the key passed last wins.
        if (key.equals("nv.port.mobile.accchart") || key.equals("nv.port.mobile.perfchart")) {
            mMainChartBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if (mMainChartBitmap != null) {
                imageView.setImageBitmap(mMainChartBitmap);
                (mRootView.findViewById(R.id.analytics_perf_chart_view)).findViewById(R.id.performance_chart_progressbar).setVisibility(View.GONE);
            }
        } else if (key.equals("nv.port.mobile.assetAllocationsChart")) {
            mAssestAllocationBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if (mAssestAllocationBitmap != null) {
                imageView.setImageBitmap(mAssestAllocationBitmap);
                ((ProgressBar) mRootView.findViewById(R.id.analytics_asset_allocation_progressbar)).setVisibility(View.GONE);
            }
        } else if (key.equals("nv.port.mobile.dividendsChart")) {
            mDividendsBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if (mDividendsBitmap != null) {
                imageView.setImageBitmap(mDividendsBitmap);
                ((ProgressBar) mRootView.findViewById(R.id.analytics_dividends_progressbar)).setVisibility(View.GONE);
                ((LinearLayout) mRootView.findViewById(R.id.analytics_dividends_text_layout)).setVisibility(View.VISIBLE);
            }
        } else if (key.equals("nv.port.mobile.geographicDistributionChart")) {
            mGeographicDistributionBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if (mGeographicDistributionBitmap != null) {
                imageView.setImageBitmap(mGeographicDistributionBitmap);
                ((ProgressBar) mRootView.findViewById(R.id.analytics_geographic_allocation_progressbar)).setVisibility(View.GONE);
            }
        } else if (key.equals("nv.port.mobile.riskChart")) {
            mRiskBitmap = HomeActivity.getBitmapFromMemoryCache(key);
            if (mRiskBitmap != null) {
                imageView.setImageBitmap(mRiskBitmap);
                ((ProgressBar) mRootView.findViewById(R.id.analytics_risk_progressbar)).setVisibility(View.GONE);
                ((LinearLayout) mRootView.findViewById(R.id.analytics_risk_text_layout)).setVisibility(View.VISIBLE);
            }
        }
    }
    private void setImageCharts() {
        setImageToImageView(mAssetAllocationImageView, "nv.port.mobile.assetAllocationsChart");
        setImageToImageView(mDividendsImageView, "nv.port.mobile.dividendsChart");
        setImageToImageView(mGeographicDistributionImageView, "nv.port.mobile.geographicDistributionChart");
        setImageToImageView(mRiskImageView, "nv.port.mobile.riskChart");
        // Reads the spinner, not chartSelection; after setup these agree. For example, a stored
        // selection of 1 loads "nv.port.mobile.accchart".
        if (mChartModeSpinner.getSelectedItemPosition() == 0) {
            setImageToImageView(mMainChartImageView, "nv.port.mobile.perfchart");
        } else {
            setImageToImageView(mMainChartImageView, "nv.port.mobile.accchart");
        }
    }

    private void initializeAnalyticsComponents() {
        // getView() returns the inflated view only after onCreateView, so this must run from
        // onActivityCreated or later.
        mRootView = getView();

        // The empty panel is only shown here, never hidden; refreshFragmentContent handles hiding
        // it.
        if (NonPersistentApplicationStore.isUserDataAvailable() && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {
            showEmptyPortfolioContent(mRootView.findViewById(R.id.analytics_empty_portfolio));
        }

        mAssetAllocationImageView = (ImageView) mRootView.findViewById(R.id.analytics_asset_allocation_imageview);
        mDividendsImageView = (ImageView) mRootView.findViewById(R.id.analytics_dividends_imageview);
        mGeographicDistributionImageView = (ImageView) mRootView.findViewById(R.id.analytics_geographic_allocation_imageview);
        mRiskImageView = (ImageView) mRootView.findViewById(R.id.analytics_risk_imageview);
        mRiskPercent = (TextView) mRootView.findViewById(R.id.analytics_risk_percent_textview);
        mRiskPercentSubtitle = (TextView) mRootView.findViewById(R.id.analytics_risk__percent_subtitle_textview);
        mDividendsPercent = (TextView) mRootView.findViewById(R.id.analytics_dividends_percent_textview);
        mDividendsSubtitle = (TextView) mRootView.findViewById(R.id.analytics_dividends_percent_subtitle_textview);

        perfChartView = mRootView.findViewById(R.id.analytics_perf_chart_view);
        // The main chart's image, prefix and spinner are looked up inside the included chart view
        // rather than the root.
        mMainChartImageView = ((ImageView) perfChartView.findViewById(R.id.performance_chart_image_view));
        mPreSpinnerTextView = ((TextView) perfChartView.findViewById(R.id.performance_chart_spinner_prefix));
        mChartModeSpinner = (Spinner) perfChartView.findViewById(R.id.performance_chart_spinner);

        mMainChartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both modes pass the same response string and the "3d" argument; only the chart
                // type differs, chosen by the static selection.
                if (NonPersistentApplicationStore.isUserDataAvailable()) {
                    // Performance mode passes CHART_TYPE_PERFORMANCE_PERFORMANCE and Account Value
                    // mode passes CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE. Both open the same
                    // performance chart response string.
                    if (chartSelection == 0) {
                        NavigationHelper.openFullChartView(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getPerformanceChartJsonResponseString(), "3d", PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_PERFORMANCE, null);
                    } else {
                        NavigationHelper.openFullChartView(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getPerformanceChartJsonResponseString(), "3d", PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE, null);
                    }

                    // The event is posted only when a shared instance exists, and only after the
                    // full view has been opened.
                    if (FlurryManager.getSharedInstance() != null) {
                        FlurryManager.getSharedInstance().postEvent("viewFullPerf");
                    }
                }
            }
        });

    }

    private void setUpAnalyticsComponents() {

        ((TextView) mRootView.findViewById(R.id.analytics_asset_allocation_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));
        ((TextView) mRootView.findViewById(R.id.analytics_dividends_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));
        ((TextView) mRootView.findViewById(R.id.analytics_geographic_allocation_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));
        ((TextView) mRootView.findViewById(R.id.analytics_risk_textview)).setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));

        // These are called without null checks, so the views must exist in the layout.
        mRiskPercent.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));
        mDividendsPercent.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));

        mRiskPercentSubtitle.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));
        mDividendsSubtitle.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));

        mPreSpinnerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));

        // The list order defines the positions: 0 is "Performance" and 1 is "Account Value",
        // matching the position checks in the listener, in setImageCharts and in chartSelection.
        chartModes = new ArrayList<String>();
        chartModes.add("Performance");
        chartModes.add("Account Value");

        SpinnerAdapter spa = new SpinnerAdapter(getActivity(), R.layout.view_spinner_item_overview, chartModes);
        spa.setDropDownViewResource(R.layout.view_spinner_dropdown_item);
        mChartModeSpinner.setAdapter(spa);
        // The selection is restored before the listener is attached. An Android spinner still
        // reports its selection to the listener once it is laid out, which sets the prefix text
        // for the restored mode.
        mChartModeSpinner.setSelection(chartSelection);
        mChartModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Stored before the branch, so the click handler opens the matching chart type
                    // even if the bitmap lookup finds nothing.
                    chartSelection = position;
                    if (position == 0) {
                        // The prefix is a percent sign for performance and a cash sign for account
                        // value. When the lookup returns null, the previous image stays and the
                        // progress bar is not touched.
                        mPreSpinnerTextView.setText(R.string.percent_sign);
                        mMainChartBitmap = HomeActivity.getBitmapFromMemoryCache("nv.port.mobile.perfchart");
                        if (mMainChartBitmap != null) {
                            mMainChartImageView.setImageBitmap(mMainChartBitmap);
                        }
                    } else {
                        // The analytics event is sent only when switching to account value, not
                        // back to performance.
                        if (FlurryManager.getSharedInstance() != null) {
                            FlurryManager.getSharedInstance().postEvent("changePerfChartToValue");
                        }
                        mPreSpinnerTextView.setText(R.string.cash_sign);
                        mMainChartBitmap = HomeActivity.getBitmapFromMemoryCache("nv.port.mobile.accchart");
                        if (mMainChartBitmap != null) {
                            mMainChartImageView.setImageBitmap(mMainChartBitmap);
                        }
                    }
                } catch(Exception e) {
                    // Any exception is printed and swallowed, so a failed switch does not crash.
                    // chartSelection may already hold the new position.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The detail screen indices are 0 asset allocation, 1 dividends, 2 geographic distribution
        // and 3 risk. Asset allocation and geographic distribution listen on their image views;
        // dividends and risk listen on their whole layouts.
        mAssetAllocationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AnalyticsDetailActivity.class);
                i.putExtra(ANALYTICS_CHART_TYPE_INTENT_EXTRA_NAME, 0);
                startActivity(i);
            }
        });

        mRootView.findViewById(R.id.analytics_dividends_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AnalyticsDetailActivity.class);
                i.putExtra(ANALYTICS_CHART_TYPE_INTENT_EXTRA_NAME, 1);
                startActivity(i);
            }
        });

        mGeographicDistributionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AnalyticsDetailActivity.class);
                i.putExtra(ANALYTICS_CHART_TYPE_INTENT_EXTRA_NAME, 2);
                startActivity(i);
            }
        });

        mRootView.findViewById(R.id.analytics_risk_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AnalyticsDetailActivity.class);
                i.putExtra(ANALYTICS_CHART_TYPE_INTENT_EXTRA_NAME, 3);
                startActivity(i);
            }
        });
    }

    @Override
    public void refreshFragmentContent() {
        // Unlike initialization, this also hides the empty panel when the account is not empty or
        // no data is available. It then reloads texts and images, and needs mRootView from
        // onActivityCreated.
        if (NonPersistentApplicationStore.isUserDataAvailable() && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {
            showEmptyPortfolioContent(mRootView.findViewById(R.id.analytics_empty_portfolio));
        } else {
            mRootView.findViewById(R.id.analytics_empty_portfolio).setVisibility(View.GONE);
        }
        initializeData();
    }

    /**
     * Deliberately empty; the switch has no effect on this screen.
     */
    @Override
    public void switchBetweenQuotesAndValues(int whichIsOn) {
    }
}
