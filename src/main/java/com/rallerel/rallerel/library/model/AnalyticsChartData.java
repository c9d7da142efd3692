/*
 * Describes one analytics chart request: a pixel size, an override size, and string settings for
 * the function, distribution, type and key, all mutable through getters and setters. The static
 * constants give the parameter names and chart type strings that callers can put in these fields,
 * but nothing in the class checks a value against them.
 */
package com.rallerel.rallerel.library.model;

public class AnalyticsChartData {

    public static final String PARAM_PERFORMANCE            = "nv.port.mobile.perfchart";
    public static final String PARAM_ACCOUNT                = "nv.port.mobile.accchart";
    public static final String PARAM_RISK                   = "nv.port.mobile.riskChart";
    public static final String PARAM_GEOGRAPHIC_DISTRIBUTION = "nv.port.mobile.geographicDistributionChart";
    public static final String PARAM_ASSET_ALLOCATIONS      = "nv.port.mobile.assetAllocationsChart";
    public static final String PARAM_DIVIDENDS              = "nv.port.mobile.dividendsChart";
    public static final String CHART_TYPE_PERFORMANCE       = "perf";
    public static final String CHART_TYPE_ACCOUNT           = "account";

    /**
     * Width, height and the three strings below default to 0 and empty strings, so a bean from the
     * no-argument constructor returns non-null text, while mKey stays null until it is set.
     */
    private int mWidth = 0, mHeight = 0;
    private String mFunctionName = "";
    private String mDistribution = "";
    private String mType = "";
    private String mKey;
    /**
     * Both override sizes stay 0 when the no-argument constructor is used.
     */
    private int mOverrideHeightt;
    private int mOverrideWidth;


    public AnalyticsChartData() {

    }

    /**
     * Stores every argument as given, with no checks; the override pair comes width first, so new
     * AnalyticsChartData(300, 200, f, d, t, k, 150, 100) yields override width 150 and override
     * height 100.
     */
    public AnalyticsChartData(int w, int h, String function, String distribution, String type, String key, int ow, int oh) {
        mWidth = w;
        mHeight = h;
        mFunctionName = function;
        mDistribution = distribution;
        mType = type;
        mKey = key;
        mOverrideHeightt = oh;
        mOverrideWidth = ow;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public String getFunctionName() {
        return mFunctionName;
    }

    public void setFunctionName(String functionName) {
        this.mFunctionName = functionName;
    }

    public String getDistribution() {
        return mDistribution;
    }

    public void setDistribution(String distribution) {
        this.mDistribution = distribution;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public int getOverrideHeightt() {
        return mOverrideHeightt;
    }

    public void setOverrideHeightt(int overrideHeightt) {
        this.mOverrideHeightt = overrideHeightt;
    }

    public int getOverrideWidth() {
        return mOverrideWidth;
    }

    public void setOverrideWidth(int overrideWidth) {
        this.mOverrideWidth = overrideWidth;
    }
}
