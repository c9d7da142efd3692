/*
 * Names the keys under which values are kept in the app's shared preferences, plus a few fixed
 * values stored under them. Each key is a namespaced string, so keys stay distinct from one
 * another; reusing one string for two settings would make them overwrite each other.
 */
package com.rallerel.rallerel.library.constants;

public class StorageConstants {

	public static final String SP_TAG_CURRENT_USER="com.rallerel.rallerel.storage.sp.user";
	public static final String SP_TAG_COOKIES="com.rallerel.rallerel.storage.sp.cookies";
	public static final String SP_TAG_BASE_URL="com.rallerel.rallerel.storage.baseurl";
	/**
	 * Stored values rather than keys: "0" and "1" mark the two PIN states and are kept as Strings,
	 * not ints.
	 */
	public static final String SP_TAG_PIN_VALUE_NOTSET="0";
	public static final String SP_TAG_PIN_VALUE_SKIPPED="1";
	public static final String ADVICE_FUND_INFO_ENABLED = "com.rallerel.rallerel.storage.advice.fund.info.enabled";

	public static final String ADMIN_PASSWORD_FOR_CHANGE_URL="ADMIN_PASSWORD_PLACEHOLDER";

	/**
	 * Keys for chart and script resources; the *_URL and *_CONTENT names pair up for the HTML, CSS
	 * and script entries.
	 */
	public static final String SVG_CHART_CSS_URL="com.rallerel.rallerel.storage.svg.css";
	public static final String SVG_CHART_HTML_URL="com.rallerel.rallerel.storage.svg.html";
	public static final String JAVASCRIPT_URL="com.rallerel.rallerel.storage.javascripturl";
	public static final String JAVASCRIPT_CONTENT="com.rallerel.rallerel.storage.javascriptcontent";
	public static final String SVG_CHART_HTML_CONTENT="com.rallerel.rallerel.storage.svg.html.content";
	public static final String SVG_CHART_CSS_CONTENT="com.rallerel.rallerel.storage.svg.css.content";

    public static final String SP_WIDGET_LAST_MOVER_INDEX="com.rallerel.rallerel.storage.widgetlastmoverindex";
    
	public static final String SP_ES= "com.rallerel.rallerel.storage.pes";
	public static final String SP_TAG_UNSFS= "com.rallerel.rallerel.storage.unsfs";

	public static final int TYPE_STOCK_QUOTES_VALUE = 362;
	public static final int TYPE_STOCK_VALUE_VALUE = 231;

}
