/*
 * Shows a performance, account-value or single-stock chart inside a WebView by building an HTML
 * page and then calling the page's JavaScript with the chart's JSON data. setUpWebViewContent is
 * the entry point: it stores the data, chart type and display metrics, sets up the spinners or the
 * stock header for the type, applies full-screen or preview behaviour, and loads the page. Each
 * later redraw goes through changeZoomLevel, which reads mChartType. Performance and account
 * charts redraw straight from mJSONData. Stock charts first fetch fresh data through
 * RestfulServiceHelper and draw only when the shared request listener reports a result.
 */
package com.rallerel.rallerel.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.SpinnerAdapter;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.analytics.ChartWebViewHandler;
import com.rallerel.rallerel.library.utils.analytics.RalleRelWebViewClient;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;
import com.rallerel.rallerel.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Chart state lives in fields set by setUpWebViewContent, so that method must run before any size
 * change, spinner pick or zoom button press can draw a useful chart.
 */
public class PerfAndAccountChartView extends RelativeLayout {

    /**
     * Zoom strings are passed quoted to the page's chart functions and to the stock data request,
     * so their spelling must match what those expect.
     */
    private static final String CHART_ZOOM_LEVEL_1d = "1d";
    private static final String CHART_ZOOM_LEVEL_3d = "3d";
    private static final String CHART_ZOOM_LEVEL_1m = "1m";
    private static final String CHART_ZOOM_LEVEL_3m = "3m";
    private static final String CHART_ZOOM_LEVEL_6m = "6m";
    private static final String CHART_ZOOM_LEVEL_1y = "1y";
    private static final String CHART_ZOOM_LEVEL_5y = "5y";
    private static final String CHART_ZOOM_LEVEL_10y = "10y";
    /**
     * Chart type codes select both the one-time setup in setUpWebViewContent and the drawing
     * branch in changeZoomLevel; any other value gets no spinners, no zoom buttons and no redraw.
     */
    public static final int CHART_TYPE_PERFORMANCE_PERFORMANCE = 123;
    public static final int CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE = 124;
    public static final int CHART_TYPE_STOCK = 134;
    /**
     * Ordered from the shortest span to the longest; handleStockChartDataSuccess walks this list
     * to the next entry when a stock has no points at the current level.
     */
    private static final List<String> STOCK_ZOOM_CONTROLS_ORDER = Arrays.asList(CHART_ZOOM_LEVEL_1d,
            CHART_ZOOM_LEVEL_3d, CHART_ZOOM_LEVEL_1m, CHART_ZOOM_LEVEL_3m, CHART_ZOOM_LEVEL_6m, CHART_ZOOM_LEVEL_1y,
            CHART_ZOOM_LEVEL_5y, CHART_ZOOM_LEVEL_10y);
    /**
     * A prefixed ticker containing this text anywhere counts as a fund, which starts the stock
     * chart at one month instead of three days.
     */
    private static final String STOCK_PREFIX_FUND = "FUND:";
    /**
     * This tag and the next are replaced by exact string match in buildSVGHTMLPageContent, so they
     * must equal the downloaded HTML character for character or nothing gets inlined.
     */
    private static final String DOWNLAODED_SVG_HTML_CHARTS_CSS_REPLACE_TAG = "<link rel=\"stylesheet\" href=\"performanceChart.css\" type=\"text/css\">";
    private static final String DOWNLOADED_SVG_HTML_CHARTS_JS_REPLACE_TAG = "<script type='text/javascript' src='Charting.js'></script>";
    private RalleRelWebView mChartWebView;
    private View mIndeterminateProgressView;
    private Spinner mCompareSpinner;
    private View mCompareSpinnerContainer;
    private Spinner mChartModeSpinner;
    private TextView mPreSpinnerTextView;
    private View mPerformanceHeaderView;
    /**
     * Pixels per density-independent unit, used to convert the WebView's measured size before
     * calling setSize; it stays 0 until the end of setUpWebViewContent.
     */
    private float mScreenDensity;
    /**
     * Raw chart JSON; it comes from the caller at first, and later requests for stock or
     * compare-index data overwrite it.
     */
    private String mJSONData;
    private int mChartType;
    /**
     * Defaults to three days, but setUpWebViewContent resets it for every known chart type.
     */
    private String mCurrentZoomLevel = CHART_ZOOM_LEVEL_3d;
    private boolean mFullScreenMode;
    private LinearLayout mZoomButtonsConainter;
    private View mZoomButtonLevel1d;
    private View mZoomButtonLevel3d;
    private View mZoomButtonLevel1m;
    private View mZoomButtonLevel3m;
    private View mZoomButtonLevel6m;
    private View mZoomButtonLevel1y;
    private View mZoomButtonLevel5d;
    private View mZoomButtonLevel5y;
    private View mZoomButtonLevel10y;
    private View mStockHeaderView;
    private TextView mStockTickerTextView;
    private TextView mStockPriceTextView;
    private TextView mStockChangeAndChangePercentTextView;
    private StockPortfolio mStock;
    /**
     * The zoom button shown as selected, so the next real button press can clear its selected and
     * pressed state.
     */
    private View mLastSelectedItem;
    /**
     * Overlay that turns a tap on the preview chart into opening the full chart; full-screen mode
     * hides it.
     */
    private View mClickHack;
    /**
     * Index label sent as indexName in full-screen performance charts; "S&P" matches position 0 of
     * the compare spinner.
     */
    private String mChartIndexOption = "S&P";
    /**
     * Makes the compare spinner ignore its first selection callback so that setting it up does not
     * fire a network request.
     */
    private boolean mSpinnerChartComparezFirstSelected = true;
    private RestfulServiceHelper mServiceHelper;
    /**
     * Ids of the most recent launched requests, compared in mOnRequestFinishedListener to tell
     * which kind of data came back; a failed launch leaves the old id in place.
     */
    private int mPerformanceChartDataRequestId;
    private int mStockChartDataRequestId;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Context used for requests, colors, toasts and navigation; it stays null until setContext is
     * called or the preview overlay is first clicked.
     */
    private Context mContext;

    public PerfAndAccountChartView(Context context) {
        super(context);
        buildLayoutAndInitStuff(null, 0);
    }

    public PerfAndAccountChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayoutAndInitStuff(attrs, 0);

    }

    public PerfAndAccountChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayoutAndInitStuff(attrs, defStyle);
    }

    /**
     * Inflates into this view with attachToRoot true, so the findViewById calls that follow can
     * find the layout's children.
     */
    private void buildLayoutAndInitStuff(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_perf_and_account_chart, this, true);
        initializeViews();
        setUpViews(attrs, defStyle);
    }

    /**
     * Looks up only the views every chart type needs; the stock header and zoom buttons are looked
     * up later, in the type-specific setup.
     */
    private void initializeViews() {
        mPerformanceHeaderView = findViewById(R.id.view_pref_and_account_chart_performance_header);
        mPreSpinnerTextView = (TextView) findViewById(R.id.view_pref_and_account_chart_spinner_pretext);
        mChartModeSpinner = (Spinner) findViewById(R.id.view_pref_and_account_chart_spinner);
        mCompareSpinner = (Spinner) findViewById(R.id.view_pref_and_account_chart_compare_spinner);
        mCompareSpinnerContainer = findViewById(R.id.view_pref_and_account_chart_compare_container);
        mChartWebView = (RalleRelWebView) findViewById(R.id.view_pref_and_account_chart_webview);
        mIndeterminateProgressView = findViewById(R.id.view_perf_and_account_chart_progress_indicator);
        mClickHack = findViewById(R.id.view_pref_and_account_chart_click_hack);
        mClickHack.setBackgroundResource(R.drawable.webview_background_selector);
        // A click passes the current data, zoom level, chart type and stock on, so the full chart
        // opens in the same state as the preview.
        mClickHack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the view's own context if setContext was never called, and keeps
                // it for later use.
                if (mContext == null) {
                    mContext = getContext();
                }

                NavigationHelper
                        .openFullChartView(mContext, mJSONData, mCurrentZoomLevel, mChartType, mStock);
            }
        });
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private void setUpViews(AttributeSet attrs, int defStyle) {
        mPreSpinnerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));

        setUpWebView();
    }

    /**
     * JavaScript is required because every draw, resize and progress call is sent as a javascript:
     * URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mChartWebView.getSettings().setJavaScriptEnabled(true);
        mChartWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mChartWebView.setFocusableInTouchMode(false);
        mChartWebView.getSettings().setLightTouchEnabled(true);

        // Makes sure the chart script is stored first, so the getJavaScript call just below can
        // hand it to the interface.
        SharedPreferencesHelper.saveJavascriptToSharedPreferencesIfNeeded(getContext());

        // The page evaluates the script returned by JSInterface.getJavascript() and shows or hides
        // the native progress view through the same object.
        ChartWebViewHandler mJsInterface = new ChartWebViewHandler();
        mJsInterface.setJavascript(SharedPreferencesWrapper.getJavaScript());
        mJsInterface.setProgressView(mIndeterminateProgressView);
        // The name "JSInterface" must match the calls built into the page and into every
        // javascript: URL in this class.
        mChartWebView.addJavascriptInterface(mJsInterface, "JSInterface");
        mChartWebView.getSettings().setSupportZoom(false);
        mChartWebView.setWebViewClient(new RalleRelWebViewClient());

        mChartWebView.setCustomOnTouchListenr(new RalleRelWebView.CustomOnTouchEventListener() {

            @Override
            public void onTouchEvent(MotionEvent event) {
                // Stops parent views from intercepting the rest of the gesture, so dragging on the
                // chart is not taken over by a scrolling container.
                mChartWebView.requestDisallowInterceptTouchEvent(true);
            }

        });
    }

    /**
     * Must be called before setUpWebViewContent for stock charts, because the fund check, header
     * and data request all read mStock.
     */
    public void setStockObject(StockPortfolio stock) {
        mStock = stock;
    }

    /**
     * Marks the button for the given level as last selected and sends it a synthetic ACTION_DOWN.
     * The callers run this before attaching their touch listeners, so the event reaches only the
     * button's own handling and does not start a redraw. A level with no matching branch changes
     * nothing.
     */
    private void setInitialZoomLevelForButton(String zoomLevel) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        // Coordinates are 0,0 and the meta state is 0; only the action matters here.
        MotionEvent motionDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
        if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_1d)) {
            mLastSelectedItem = mZoomButtonLevel1d;
            mZoomButtonLevel1d.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_3d)) {
            mLastSelectedItem = mZoomButtonLevel3d;
            mZoomButtonLevel3d.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase("5d")) {
            mLastSelectedItem = mZoomButtonLevel5d;
            mZoomButtonLevel5d.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_1m)) {
            mLastSelectedItem = mZoomButtonLevel1m;
            mZoomButtonLevel1m.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_3m)) {
            mLastSelectedItem = mZoomButtonLevel3m;
            mZoomButtonLevel3m.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_6m)) {
            mLastSelectedItem = mZoomButtonLevel6m;
            mZoomButtonLevel6m.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_1y)) {
            mLastSelectedItem = mZoomButtonLevel1y;
            mZoomButtonLevel1y.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_5y)) {
            mLastSelectedItem = mZoomButtonLevel5y;
            mZoomButtonLevel5y.dispatchTouchEvent(motionDown);
        } else if (zoomLevel.equalsIgnoreCase(CHART_ZOOM_LEVEL_10y)) {
            mLastSelectedItem = mZoomButtonLevel10y;
            mZoomButtonLevel10y.dispatchTouchEvent(motionDown);
        }

    }

    /**
     * Runs only in full-screen stock mode; it reveals the header, looks up its text views, sets
     * their font and fills them from mStock.
     */
    private void setUpTheStockChartViewHeader() {
        mStockHeaderView = findViewById(R.id.view_pref_and_account_chart_stock_header);
        mStockHeaderView.setVisibility(View.VISIBLE);
        mStockTickerTextView = (TextView) findViewById(R.id.view_pref_and_account_chart_stock_header_ticker_textview);
        mStockPriceTextView = (TextView) findViewById(R.id.view_pref_and_account_chart_stock_header_price_textview);
        mStockChangeAndChangePercentTextView = (TextView) findViewById(R.id.view_pref_and_account_chart_stock_header_changepercent_changenet_textview);

        mStockTickerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));
        mStockPriceTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));
        mStockChangeAndChangePercentTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));

        updateStockChartHeaderViewWithData();
    }

    /**
     * Does nothing without a stock. The ticker background and the change text share one color
     * picked from the change percent, so both follow the same sign.
     */
    private void updateStockChartHeaderViewWithData() {
        if (mStock != null) {
            mStockTickerTextView.setText(mStock.getTicker());
            mStockTickerTextView.setBackgroundColor(ColorUtils.getTextColorBasedOnChangePercentForTearsheet(
                    mContext,
                    mStock.getChangePercent()));
            mStockPriceTextView.setText(mStock.getFormattedPrice());
            // Builds text such as "netChange (changePercent)" from the formatted values.
            mStockChangeAndChangePercentTextView.setText(new StringBuilder(String.valueOf(mStock.getFormattedChangeNet())).append(" (")
                    .append(mStock.getFormattedChangePercent()).append(")").toString());
            mStockChangeAndChangePercentTextView.setTextColor(ColorUtils
                    .getTextColorBasedOnChangePercentForTearsheet(mContext, mStock.getChangePercent()));
        }

    }

    /**
     * Performance charts offer four levels, 3d, 1m, 3m and 1y, mapped to the four changer views in
     * the layout in that order.
     */
    private void setUpTheZoomButtonsForPerfCharts() {
        mZoomButtonsConainter = (LinearLayout) findViewById(R.id.view_pref_and_account_chart_zoom_control_container_perf_charts);
        mZoomButtonsConainter.setVisibility(View.VISIBLE);
        mZoomButtonLevel3d = findViewById(R.id.view_pref_and_account_chart_zoom_level_changer_1);
        mZoomButtonLevel1m = findViewById(R.id.view_pref_and_account_chart_zoom_level_changer_2);
        mZoomButtonLevel3m = findViewById(R.id.view_pref_and_account_chart_zoom_level_changer_3);
        mZoomButtonLevel1y = findViewById(R.id.view_pref_and_account_chart_zoom_level_changer_4);

        // Highlights the current level before the listeners exist, so the initial highlight
        // triggers no chart load.
        setInitialZoomLevelForButton(mCurrentZoomLevel);

        // Each listener reacts to ACTION_DOWN only and returns false, so the event is not consumed
        // and the button's normal pressed and click handling still runs.
        mZoomButtonLevel3d.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_3d, v);
                }
                return false;
            }

        });

        mZoomButtonLevel1m.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_1m, v);
                }
                return false;
            }

        });

        mZoomButtonLevel3m.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_3m, v);
                }
                return false;
            }

        });

        mZoomButtonLevel1y.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_1y, v);
                }
                return false;
            }

        });

    }

    /**
     * Stock charts offer all eight levels of STOCK_ZOOM_CONTROLS_ORDER, mapped to changers 1 to 8
     * in the same order.
     */
    private void setUpTheZoomButtonsForStockCharts() {
        mZoomButtonsConainter = (LinearLayout) findViewById(R.id.view_pref_and_account_chart_zoom_control_container_stock_charts);
        mZoomButtonsConainter.setVisibility(View.VISIBLE);
        mZoomButtonLevel1d = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_1);
        mZoomButtonLevel3d = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_2);
        mZoomButtonLevel1m = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_3);
        mZoomButtonLevel3m = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_4);
        mZoomButtonLevel6m = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_5);
        mZoomButtonLevel1y = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_6);
        mZoomButtonLevel5y = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_7);
        mZoomButtonLevel10y = findViewById(R.id.view_pref_and_account_stock_chart_zoom_level_changer_8);

        // As with the performance buttons, the highlight is set before the listeners are attached.
        setInitialZoomLevelForButton(mCurrentZoomLevel);

        // Every button here follows one pattern: on ACTION_DOWN, switch to its level and pass
        // itself as the new selected view, without consuming the event.
        mZoomButtonLevel1d.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_1d, v);
                }
                return false;
            }

        });

        mZoomButtonLevel3d.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_3d, v);
                }
                return false;
            }

        });
        mZoomButtonLevel1m.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_1m, v);
                }
                return false;
            }

        });

        mZoomButtonLevel3m.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_3m, v);
                }
                return false;
            }

        });

        mZoomButtonLevel6m.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_6m, v);
                }
                return false;
            }

        });

        mZoomButtonLevel1y.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_1y, v);
                }
                return false;
            }

        });

        mZoomButtonLevel5y.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_5y, v);
                }
                return false;
            }

        });

        mZoomButtonLevel10y.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                if (eventAction == MotionEvent.ACTION_DOWN) {
                    changeZoomLevel(CHART_ZOOM_LEVEL_10y, v);
                }
                return false;
            }

        });
    }

    /**
     * Records the level and redraws for the current chart type. A non-null view means a user pick:
     * the old button is cleared and the new one recorded. A null view means a programmatic redraw
     * that keeps the current highlight.
     */
    private void changeZoomLevel(String zoomLevel, final View v) {
        mCurrentZoomLevel = zoomLevel;
        LogHelper.d("Chart", "ChangeZoomLevel in changeZoomLevel: "+mCurrentZoomLevel + " ChartType: "+mChartType);
        // Clears both selected and pressed states and refreshes the drawable, so the old button's
        // highlight goes away at once.
        if (mLastSelectedItem != null && v != null) {
            mLastSelectedItem.setSelected(false);
            mLastSelectedItem.setPressed(false);
            mLastSelectedItem.refreshDrawableState();
            mLastSelectedItem.invalidate();
        }

        if (v != null) {
            mLastSelectedItem = v;
        }

        // Performance and account charts redraw at once from mJSONData, while a stock chart only
        // starts a request and draws later from the response.
        switch (mChartType) {
        case CHART_TYPE_PERFORMANCE_PERFORMANCE:
            LogHelper.d("Chart", "Before loadPerfChartCall 1");
            loadPerfChartPage(zoomLevel);
            break;
        case CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE:
            LogHelper.d("Chart", "Before loadAccountChartCall 1");
            loadAccountChartPage(zoomLevel);
            break;
        // The request reads mCurrentZoomLevel, which was just set above, so the new level is the
        // one fetched.
        case CHART_TYPE_STOCK:
            launchStockChartDataRequest();
            break;

        default:
            break;
        }

    }

    /**
     * Position 0 is Performance and position 1 is Account Value; the listener maps them to
     * CHART_TYPE_PERFORMANCE_PERFORMANCE and CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE.
     */
    private void setUpTheChartModeSpinner() {
        ArrayList<String> chartModes = new ArrayList<String>();
        chartModes.add("Performance");
        chartModes.add("Account Value");

        SpinnerAdapter spa = new SpinnerAdapter(getContext(), R.layout.view_spinner_item_overview, chartModes);
        spa.setDropDownViewResource(R.layout.view_spinner_dropdown_item);

        mChartModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Performance mode shows a percent sign and the index comparison. Account mode
                // shows a cash sign and hides the comparison with INVISIBLE, which keeps its
                // layout space.
                if (position == 0) {
                    mPreSpinnerTextView.setText(R.string.percent_sign);

                    mChartType = CHART_TYPE_PERFORMANCE_PERFORMANCE;

                    changeCompareViewsContainerVisibility(true);
                    LogHelper.d("Chart", "ChartModespinner change zoom Level 1");
                    // A null view redraws at the current level without touching the zoom button
                    // highlight.
                    changeZoomLevel(mCurrentZoomLevel, null);
                } else {
                    mPreSpinnerTextView.setText(R.string.cash_sign);

                    mChartType = CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE;

                    changeCompareViewsContainerVisibility(false);

                    LogHelper.d("Chart", "ChartModespinner change zoom Level 2");
                    changeZoomLevel(mCurrentZoomLevel, null);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // The adapter is set after the listener, and the selection follows the chart type given to
        // setUpWebViewContent; any type other than performance selects Account Value.
        mChartModeSpinner.setAdapter(spa);
        if (mChartType == CHART_TYPE_PERFORMANCE_PERFORMANCE) {
            mChartModeSpinner.setSelection(0);
        } else {
            mChartModeSpinner.setSelection(1);
        }

        setUpTheCompareSpinner();
    }

    /**
     * Positions 0, 1 and 2 map to S&P 500, NASDAQ and DOW JONES, and the listener uses the same
     * order.
     */
    private void setUpTheCompareSpinner() {
        ArrayList<String> compareList = new ArrayList<String>();
        compareList.add("S&P 500");
        compareList.add("NASDAQ");
        compareList.add("DOW JONES");

        SpinnerAdapter spa = new SpinnerAdapter(getContext(), R.layout.view_spinner_item_overview, compareList);
        spa.setDropDownViewResource(R.layout.view_spinner_dropdown_item);
        mCompareSpinner.setAdapter(spa);
        mCompareSpinner.setSelection(0);

        // The listener is attached after setSelection(0); the first callback it receives is
        // treated as that initial selection and skipped.
        mCompareSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mSpinnerChartComparezFirstSelected) {
                    mSpinnerChartComparezFirstSelected = false;
                } else {
                    // Each pick sets the indexName label and fetches performance data against the
                    // matching prefixed index ticker, for example position 1 gives "NASX" and
                    // "INDEX:IXIC".
                    switch (position) {
                    case 0:
                        mChartIndexOption = "S&P";
                        launchPerformanceChartDataRequest("INDEX:SPX");
                        break;
                    case 1:
                        mChartIndexOption = "NASX";
                        launchPerformanceChartDataRequest("INDEX:IXIC");
                        break;
                    case 2:
                        mChartIndexOption = "DJI";
                        launchPerformanceChartDataRequest("INDEX:DJI");
                        break;

                    default:
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Sets the zoom level before delegating, but the delegate replaces it for all three known
     * chart types, so the given level only lasts for other type values.
     */
    public void setUpWebViewContent(String jsonData, int type, boolean fullScreenMode, DisplayMetrics dm,
            String zoomLevel) {
        mCurrentZoomLevel = zoomLevel;
        setUpWebViewContent(jsonData, type, fullScreenMode, dm);
    }

    /**
     * Order matters here: state is stored first, because the spinner and zoom setup read
     * mChartType and mCurrentZoomLevel. The page is then loaded, and the density is read last.
     */
    public void setUpWebViewContent(String jsonData, int type, boolean fullScreenMode, DisplayMetrics dm) {

        LogHelper.d("Chart", "constructor method");
        mJSONData = jsonData;
        mFullScreenMode = fullScreenMode;
        mChartType = type;
        mDisplayMetrics = dm;
        switch (type) {
        case CHART_TYPE_PERFORMANCE_PERFORMANCE:
            mCurrentZoomLevel = CHART_ZOOM_LEVEL_3d;
            setUpTheChartModeSpinner();
            break;
        case CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE:
            mCurrentZoomLevel = CHART_ZOOM_LEVEL_3d;
            setUpTheChartModeSpinner();
            break;
        case CHART_TYPE_STOCK:
            // Fund holdings start at one month and other stocks at three days; for example
            // "FUND:ABC" gives "1m".
            if (checkIftHoldingIsFund()) {
                mCurrentZoomLevel = CHART_ZOOM_LEVEL_1m;
            } else {
                mCurrentZoomLevel = CHART_ZOOM_LEVEL_3d;
            }

            handleTypeStockView();
            break;
        default:
            break;
        }

        // Full screen adds the zoom buttons, and for stocks the header. The preview blocks touches
        // on the chart and leaves the overlay to handle taps.
        if (mFullScreenMode) {
            setUpTheFullScreenMode();
        } else {
            disableChartInteraction();
        }
        // Sets a fresh client again, just before the page load.
        mChartWebView.setWebViewClient(new RalleRelWebViewClient());
        // Only loads the page; the chart itself is drawn by a later changeZoomLevel, for example
        // from onSizeChanged or a spinner pick.
        loadHTMLPageToWebView();
        // Until this runs mScreenDensity is 0, and the setSize calls divide by it.
        getScreenDensityMultiplier();
    }

    /**
     * Uses the downloaded page when SVG is supported and the page can be built, the bundled SVG
     * page when it cannot, and the bundled non-SVG page on older API levels.
     */
    private void loadHTMLPageToWebView() {
        if (isSVGSupported()) {
            String downloadedPageContent = buildSVGHTMLPageContent();
            if (downloadedPageContent != null) {
                mChartWebView.loadUrl("javascript:JSInterface.showProgressView();");
                mChartWebView.loadDataWithBaseURL("file:///", downloadedPageContent, "text/html", "charset=UTF-8", null);
                mChartWebView.loadUrl("javascript:JSInterface.hideProgressView();");
            } else {
                mChartWebView.loadUrl("file:///android_asset/charts/performance.html");
            }

        } else {
            mChartWebView.loadUrl("file:///android_asset/charts/performance_non_svg.html");
        }
    }

    /**
     * Returns null unless both the stored HTML and CSS are non-empty. It puts the CSS inline in
     * place of the stylesheet link, and puts inline scripts in place of the Charting.js tag: one
     * evaluates the stored chart script taken from JSInterface, and one defines setSize.
     */
    public static String buildSVGHTMLPageContent() {
        String result = null;
        if (SharedPreferencesWrapper.getSVGChartHTML() != null && SharedPreferencesWrapper.getSVGChartHTML().length() > 0
                && SharedPreferencesWrapper.getSVGChartCSS() != null
                && SharedPreferencesWrapper.getSVGChartCSS().length() > 0) {
            String evalCss = SharedPreferencesWrapper.getSVGChartCSS();
            String htmlPageContent = SharedPreferencesWrapper.getSVGChartHTML();
            // String.replace changes every occurrence; if the tag is absent the HTML passes
            // through unchanged, without the CSS.
            htmlPageContent = htmlPageContent.replace(DOWNLAODED_SVG_HTML_CHARTS_CSS_REPLACE_TAG, "<style type=\"text/css\">"
                    + evalCss + "</style>");

            StringBuffer sb = new StringBuffer();
            // loadHTMLPageToWebView calls this only when SVG is supported, so on that path these
            // script tags are never added.
            if (!isSVGSupported()) {
                sb.append("<script type='text/javascript' src=\"./charts/non_svg_chart/raphael.android.js\"></script>");
                sb.append("<script type='text/javascript' src=\"./charts/non_svg_chart/rgbcolors.js\"></script> ");
                sb.append("<script type='text/javascript' src=\"./charts/non_svg_chart/canvg.js\"></script>");
            }

            sb.append("<script type=\"text/javascript\">");
            // Runs the chart script held by the Java interface, which is why the interface must be
            // registered before the page loads.
            sb.append("eval(JSInterface.getJavascript())");
            sb.append("</script>");

            // setSize takes sizes in CSS pixels and applies them to the element with id "chart";
            // the load methods call it before each draw.
            sb.append("<script type='text/javascript'>function setSize(width, height) { document.getElementById(\"chart\").style.height = height + 'px'; document.getElementById(\"chart\").style.width = width + 'px'; } </script>");
            sb.append("</script>");

            result = htmlPageContent.replace(DOWNLOADED_SVG_HTML_CHARTS_JS_REPLACE_TAG, sb.toString());
        }

        return result;

    }

    /**
     * Hides the tap overlay so touches reach the chart and zoom buttons, then sets up the controls
     * for the chart type.
     */
    private void setUpTheFullScreenMode() {
        mClickHack.setVisibility(View.GONE);
        switch (mChartType) {
        case CHART_TYPE_PERFORMANCE_PERFORMANCE:
        case CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE:
            setUpTheFullScreenModeForPerfChart();
            break;
        case CHART_TYPE_STOCK:
            setUpTheFullScreenModeForStockChart();
            break;
        default:
            break;
        }
    }

    private void setUpTheFullScreenModeForStockChart() {
        handleTypeStockView();
        setUpTheStockChartViewHeader();
        setUpTheZoomButtonsForStockCharts();

    }

    private void setUpTheFullScreenModeForPerfChart() {
        setUpTheZoomButtonsForPerfCharts();

    }

    /**
     * Returning true consumes every touch on the WebView, so a preview chart cannot be scrolled or
     * zoomed.
     */
    private void disableChartInteraction() {
        mChartWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
    }

    /**
     * Stock charts have no performance header.
     */
    private void handleTypeStockView() {
        mPerformanceHeaderView.setVisibility(View.GONE);
    }

    /**
     * Copies density from the metrics passed to setUpWebViewContent; a null mDisplayMetrics would
     * throw here.
     */
    private void getScreenDensityMultiplier() {
        mScreenDensity = mDisplayMetrics.density;
    }

    /**
     * Resizes the chart to the view, then calls the page's perfchart with the data, the quoted
     * zoom level, the "perf" mode and the options.
     */
    private void loadPerfChartPage(String zoomLevel) {
        LogHelper.d("Chart", "LoadPerfChartPage: " + zoomLevel);
        // Measured pixels are converted to density-independent units, for example 720 px wide at
        // density 2.0 gives setSize(360.0, ...).
        mChartWebView.loadUrl("javascript:setSize(" + (mChartWebView.getMeasuredWidth() / mScreenDensity) + ","
                + (mChartWebView.getMeasuredHeight() / mScreenDensity) + ")");

        String options = null;
        // Full screen sends the index label chosen in the compare spinner, while the preview hides
        // the left axis.
        if (mFullScreenMode) {
            options = "{\"indexName\": \"" + mChartIndexOption + "\"}";
        } else {
            options = "{hideLeftAxis: true }";
        }

        // Only a JSON object or array gets into the script; anything else becomes null, so the URL
        // can only carry a JSON literal in that slot.
        String chartData = toJsonLiteral(mJSONData);
        // Quotes the level as a JSON string, so "3d" becomes "\"3d\"" in the script.
        String zoomArg = JSONObject.quote(zoomLevel);
        // With SVG the progress view is hidden in the same script after drawing.
        if (isSVGSupported()) {
            mChartWebView.loadUrl("javascript:JSInterface.showProgressView(); " + "nv.port.mobile.perfchart("
                    + chartData + ", " + zoomArg + ", \"perf\"," + options
                    + "); JSInterface.hideProgressView();");
        } else {
            mChartWebView
                    .loadUrl("javascript:JSInterface.showProgressView(); " + "nv.port.mobile.perfchart(" + chartData
                            + ", " + zoomArg + ", \"perf\"," + options + ")");
            // The second script schedules canvg 200 ms later in the page and hides the progress
            // view right away.
            mChartWebView.loadUrl("javascript:setTimeout(canvg,200); JSInterface.hideProgressView();");
        }
    }

    /**
     * Same steps as loadPerfChartPage, but with the "account" mode and no index label in full
     * screen.
     */
    private void loadAccountChartPage(String zoomLevel) {
        LogHelper.d("Chart", "LoadAccountChartPage: " + zoomLevel);
        mChartWebView.loadUrl("javascript:setSize(" + (mChartWebView.getMeasuredWidth() / mScreenDensity) + ","
                + (mChartWebView.getMeasuredHeight() / mScreenDensity) + ")");
        String options = null;
        if (mFullScreenMode) {
            options = "{}";
        } else {
            options = "{hideLeftAxis: true}";
        }

        String chartData = toJsonLiteral(mJSONData);
        String zoomArg = JSONObject.quote(zoomLevel);
        if (isSVGSupported()) {
            mChartWebView.loadUrl("javascript:JSInterface.showProgressView(); " + "nv.port.mobile.perfchart("
                    + chartData + ", " + zoomArg + ", \"account\"," + options + "); JSInterface.hideProgressView();");
        } else {
            mChartWebView.loadUrl("javascript:JSInterface.showProgressView(); " + "nv.port.mobile.perfchart("
                    + chartData + ", " + zoomArg + ", \"account\"," + options + ")");
            mChartWebView.loadUrl("javascript:setTimeout(canvg,200); JSInterface.hideProgressView();");
        }

    }

    /**
     * Draws a stock chart with the page's stockchart function; unlike the performance calls, it
     * takes no mode argument.
     */
    private void loadStockChartPage(String zoomLevel) {
        LogHelper.d("Chart", "LoadStockChartPage: " + zoomLevel);
        LogHelper.d("Chart", "Stock chart zoom level change: " + zoomLevel);

        mChartWebView.loadUrl("javascript:setSize(" + (mChartWebView.getMeasuredWidth() / mScreenDensity) + ","
                + (mChartWebView.getMeasuredHeight() / mScreenDensity) + ")");
        String options = null;
        if (mFullScreenMode) {
            options = "{}";
        } else {
            options = "{hideLeftAxis: true}";
        }

        String chartData = toJsonLiteral(mJSONData);
        String zoomArg = JSONObject.quote(zoomLevel);
        if (isSVGSupported()) {
            mChartWebView.loadUrl("javascript:JSInterface.showProgressView(); " + "nv.port.mobile.stockchart("
                    + chartData + ", " + zoomArg + ", " + options + "); JSInterface.hideProgressView();");
        } else {
            mChartWebView.loadUrl("javascript:JSInterface.showProgressView(); " + "nv.port.mobile.stockchart("
                    + chartData + ", " + zoomArg + "," + options + ")");
            mChartWebView.loadUrl("javascript:setTimeout(canvg,200); JSInterface.hideProgressView();");
        }

    }

    /**
     * Shown before each network request; the launch-failure paths and the JavaScript after a draw
     * hide it again.
     */
    private void showProgressView() {
        mChartWebView.loadUrl("javascript:JSInterface.showProgressView();");
    }

    /**
     * Returns the re-serialized value only for a JSON object or array; null input, scalars such as
     * "42", and unparsable text all give "null".
     */
    private static String toJsonLiteral(String json) {
        if (json == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
            LogHelper.d("Chart", "Chart data is not valid JSON");
        }
        return "null";
    }

    /**
     * SVG rendering is assumed from API level 11 upward; older devices use the canvg-based non-SVG
     * page.
     */
    public static boolean isSVGSupported() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * Redraws at the current level with a null view, keeping the zoom highlight; for stock charts
     * this starts a new data request.
     */
    private void refreshChart() {
        LogHelper.d("Chart", "RefreshChart() called");
        changeZoomLevel(mCurrentZoomLevel, null);
    }

    /**
     * Each size change redraws, so the chart follows the view's new measured size through setSize.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogHelper.d("Chart", "OnSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        LogHelper.d("Chart", "OnSizeChanged refreshCalled");
        refreshChart();
    }

    public String getChartJSONData() {
        return mJSONData;
    }

    public String getCurrentZoomLevel() {
        return mCurrentZoomLevel;
    }

    public int getChartType() {
        return mChartType;
    }

    /**
     * Does nothing without a stock. It fetches chart data for the stock's prefixed ticker at the
     * current zoom level, and the response goes to mOnRequestFinishedListener.
     */
    private void launchStockChartDataRequest() {
        if (mStock != null) {
            showProgressView();
            initializeServiceHelperIfNeeded();
            // The worker type extra sends the request to the chart-data worker of the service.
            Bundle parameters = ServiceParameterWrapper.getParametersForStockChartData(mStock.getPrefixedTicker(),
                    true, mCurrentZoomLevel);
            parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_DATA);
            try {
                mStockChartDataRequestId = mServiceHelper.launchRequest(parameters);
            } catch (NoInternetConnectionException e) {
                mChartWebView.loadUrl("javascript:JSInterface.hideProgressView();");
                if (mContext != null) {
                    ToastHelper.showLongToast(mContext, "No internet connection");
                }
            }
            // After a failed launch this logs the previous request id, because the field was not
            // updated.
            LogHelper.d("Chart", "LaunchStockChartDataRequest id: " + mStockChartDataRequestId);
        }
    }

    // e.g. INDEX:SPX
    private void launchPerformanceChartDataRequest(String prefixedTickers) {
        // Unlike the stock request, this one is launched without checking mStock, and its response
        // goes through handlePerformanceChartDataSuccess.
        initializeServiceHelperIfNeeded();
        showProgressView();
        Bundle parameters = ServiceParameterWrapper.getParametersForPerfChartData(prefixedTickers);
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_DATA);
        try {
            mPerformanceChartDataRequestId = mServiceHelper.launchRequest(parameters);
        } catch (NoInternetConnectionException e) {
            mChartWebView.loadUrl("javascript:JSInterface.hideProgressView();");
            if (mContext != null) {
                ToastHelper.showLongToast(mContext, "No internet connection");
            }
        }
        LogHelper.d("Chart", "LaunchPerformanceChartDataRequest id: " + mPerformanceChartDataRequestId);
    }

    /**
     * Builds the helper once, from mContext, and registers the listener once, so every later
     * request reports back to the same listener.
     */
    private void initializeServiceHelperIfNeeded() {
        if (mServiceHelper == null) {
            mServiceHelper = RestfulServiceHelper.from(mContext);
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    /**
     * Routes each finished request by its id. A result code of 0 with an inner result code of 0 is
     * a success. An inner error shows the message from the result data, and an outer error shows a
     * general toast when a context is known.
     */
    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {

        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            LogHelper.d("Chart", "onRequestFinished requestId: " + requestId);
            // An id that matches neither stored id is ignored, so results of older requests are
            // dropped.
            if (requestId == mStockChartDataRequestId) {
                if (resultCode == 0) {
                    if (resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
                        handleStockChartDataSuccess(resultData);
                    } else {
                        ToastHelper.showLongToast(mContext,
                                resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
                    }
                } else {
                    if (mContext != null) {
                        ToastHelper.showLongToast(mContext,
                                "GetChartData : An exception was thrown that will be handled soon!");
                    }
                }
            } else if (requestId == mPerformanceChartDataRequestId) {
                if (resultCode == 0) {
                    if (resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
                        handlePerformanceChartDataSuccess(resultData);
                    } else {
                        ToastHelper.showLongToast(mContext,
                                resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
                    }
                } else {
                    if (mContext != null) {
                        ToastHelper.showLongToast(mContext,
                                "GetPerfData : An exception was thrown that will be handled soon!");
                    }
                }
            }
        }
    };

    /**
     * Null-checked because the container may not be present in the inflated layout.
     */
    private void changeCompareViewsContainerVisibility(boolean isVisible) {
        if (mCompareSpinnerContainer != null)
            mCompareSpinnerContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Stores the response as the chart data. If the stock has no points at the current level, it
     * moves one step to a longer span and fetches again; otherwise it draws.
     */
    private void handleStockChartDataSuccess(Bundle resultData) {
        mJSONData = resultData.getString("com.rallerel.rallerel.library.extra_result_data");
        LogHelper.d("Chart", "StockResponse: " + mJSONData);
        LogHelper.d("Chart", "Current ZoomLevel is: " + mCurrentZoomLevel + " is containing: "
                + STOCK_ZOOM_CONTROLS_ORDER.contains(mCurrentZoomLevel) + " IndexOf: "
                + STOCK_ZOOM_CONTROLS_ORDER.indexOf(mCurrentZoomLevel));

        if (checkIfStockChartDataIsEmpty()) {
            // A level missing from the list gives index -1, so the next step is index 0, "1d".
            int currentZoomLevelIndex = STOCK_ZOOM_CONTROLS_ORDER.indexOf(mCurrentZoomLevel);
            // For example, empty data at "1m" (index 2) requests "3m" (index 3). At "10y" (index
            // 7), 8 is not below the list size of 8, so the empty chart is drawn and the stepping
            // stops.
            if (currentZoomLevelIndex + 1 < STOCK_ZOOM_CONTROLS_ORDER.size()) {
                // Passing mLastSelectedItem keeps the same view recorded as last selected while
                // the level moves on.
                changeZoomLevel(STOCK_ZOOM_CONTROLS_ORDER.get(currentZoomLevelIndex + 1), mLastSelectedItem);
            } else {
                if (mChartWebView != null) {
                    loadStockChartPage(mCurrentZoomLevel);
                }
            }
        } else {
            if (mChartWebView != null) {
                loadStockChartPage(mCurrentZoomLevel);
            }
        }
    }

    /**
     * True only when the JSON has a "data" object whose entry for the stock's prefixed ticker is
     * an empty array. A missing key, a parse error or any other exception gives false, so the data
     * is drawn as it is.
     */
    private boolean checkIfStockChartDataIsEmpty() {
        boolean result = false;
        try {
            if (mJSONData != null) {

                JSONObject chartDataObject = new JSONObject(mJSONData);
                if (chartDataObject.has("data")) {
                    JSONObject dataObj = chartDataObject.getJSONObject("data");
                    // The key is the prefixed ticker, the same value sent in the request.
                    if (dataObj.has(mStock.getPrefixedTicker())) {
                        JSONArray dataArray = dataObj.getJSONArray(mStock.getPrefixedTicker());

                        if (dataArray != null) {
                            if (dataArray.length() == 0) {
                                LogHelper.d("Chart", "CheckIfStockChartDataIs empty 1: true");
                                return true;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            LogHelper.d("Chart", "CheckIfStockChartDataIs empty 2: false");
            return result;
        }
        LogHelper.d("Chart", "CheckIfStockChartDataIs empty 3: false");
        return result;
    }

    /**
     * False when there is no stock or no prefixed ticker; otherwise true if the ticker contains
     * the fund prefix.
     */
    private boolean checkIftHoldingIsFund() {
        if (mStock != null) {
            if (mStock.getPrefixedTicker() != null) {
                if (mStock.getPrefixedTicker().contains(STOCK_PREFIX_FUND)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Replaces the chart data with the response for the newly compared index and redraws the
     * performance chart at the current level.
     */
    private void handlePerformanceChartDataSuccess(Bundle resultData) {
        mJSONData = resultData.getString("com.rallerel.rallerel.library.extra_result_data");

        if (mChartWebView != null) {
            LogHelper.d("Chart", "Before loadPerfChartCall 2");
            loadPerfChartPage(mCurrentZoomLevel);
        }
    }
}
