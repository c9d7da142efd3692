/*
 * Defines the string keys for putting and reading Intent extras. A sender and a receiver must use
 * the same constant, because only equality of the key strings links them.
 */
package com.rallerel.rallerel.library.constants;

public class IntentExtraConstants {
	public static final String INTENT_EXTRA_PORTFOLIO_OBJECT = "portfolio_object";
	public static final String INTENT_EXTRA_BYPASS_PIN = "ByPassPIN";
	public static final String INTENT_EXTRA_PORTFOLIO_ID = "sourceId";
	public static final String INTENT_EXTRA_BROKERAGE = "brokerageObj";
	public static final String INTENT_EXTRA_STOCK_OBJ = "stockObj";
	public static final String INTENT_EXTRA_DEFAULT_HOME_PAGE_INDEX = "defaultPageIndex";
	/**
	 * Key values are arbitrary and may be short, like this one; only uniqueness among the keys
	 * matters.
	 */
	public static final String INTENT_EXTRA_BROKERAGE_SIGNIN_SUCCESS_OBJ = "sitbs";
	public static final String INTENT_EXTRA_FORCED_LOGOUT = "forcedLogOut";
	/**
	 * This name puts ADVICE first instead of starting with INTENT_EXTRA_, but it is the same kind
	 * of key.
	 */
	public static final String ADVICE_ID_INTENT_EXTRA_NAME = "current_advice";
	public static final String INTENT_EXTRA_CHART_TYPE = "chart_type";
	public static final String INTENT_EXTRA_CHART_ZOOM_LEVEL = "chart_zoomLevel";
	public static final String INTENT_EXTRA_CHART_DATA = "chart_data";
	public static final String INTENT_EXTRA_POST_LOGIN = "postLogin";
	public static final String INTENT_EXTRA_START_LOGIN_ACTIVITY_AUTOMATICALLY = "startLoginActivityOnCreate";
	/**
	 * Advisor response and advisor details are separate keys, so both can travel in one Intent.
	 */
	public static final String INTENT_EXTRA_ADVISOR_RESPONSE = "advisor_response";
	public static final String INTENT_EXTRA_ADVISOR_DETAILS = "advisor_details";
	public static final String INTENT_EXTRA_RECOMMENDED_PRODUCT_ADVICE = "current_recommended_product_advice";
	public static final String INTENT_EXTRA_RECOMMENDED_BROKERAGE_ADVICE = "current_recommended_brokerage_advice";
	/**
	 * Used as a plain key string like the others; nothing here ties it to a type.
	 */
	public static final String INTENT_EXTRA_SCHEDULE_CONSULTATION = "schedule_consultation";
}
