/*
 * Holds HTML fragments for wrapping advice content, a fixed list of advisor specialty names, and
 * small integer counts and state codes. Each CSS_FRONT string opens html, head, style and body
 * tags, and the matching CSS_END closes them, so advice markup must go between the two.
 */
package com.rallerel.rallerel.library.constants;

public class GeneralConstants {
	//Strings for advice and css details HTML info
	public static final String ADVICE_DETAIL_CSS_FRONT = "<html><head><style type='text/css'>" +
			"body {font-family: sans-serif,Arial Black; font-weight: bold; background-color: #EEE7E4; " +
			"text-color: #25130A; font-size: 14px} " +
			"ul {padding-left:20; margin-left: 0;} " +
			"em {font-style: normal; color: #8D7067; } " +
			".hover-area { display:none; } " +
			"</style></head><body>";
	/**
	 * This header hides div.label; ADVICE_CHART_CSS_END must follow the content so its script can
	 * run against the finished markup.
	 */
	public static final String ADVICE_CHART_CSS_FRONT = "<html><head><style type='text/css'>" +
			"body {font-family: sans-serif,Arial Black; font-weight: bold; text-color: #25130A; " +
			"font-size: 14px} " +
			".logo-cell img {width:70px;} " +
			"div.bar {background: #8D7067; } " +
			"div.label { visibility: hidden; } " +
			"</style></head><body>";
	
	/**
	 * The script pads both className and the target with spaces so that only whole class names
	 * match: "a fake-label-cell b" matches, but "fake-label-cells" does not. For each match it
	 * makes the element's first span visible.
	 */
	public static final String ADVICE_CHART_CSS_END = 
			"<script type='text/javascript'>" +
			"function replaceContentInContainer(matchClass){" +
			"    var elems = document.getElementsByTagName('*'),i;" +
			"    for (i in elems)" +
			"    {" +
			"        if((' '+elems[i].className+' ').indexOf(' '+matchClass+' ') > -1)" +
			"        {" +
			"            var spanTag = elems[i].getElementsByTagName('span')[0];" +
			"            spanTag.style.visibility = 'visible';" +
			"        }" +
			"    }" +
			"}" +
			"replaceContentInContainer('fake-label-cell');" +
			"</script></body></html>";
	
	/**
	 * Closes the body and html tags opened by ADVICE_DETAIL_CSS_FRONT.
	 */
	public static final String ADVICE_DETAIL_CSS_END = "</body></html>";
	
	/**
	 * Ten fixed specialty labels; their order is the array order.
	 */
	public static final String[] specialtiesArray = { "Socially Responsible", "ETF Portfolios", "LGBT", "Tax Preparation", "Insurance Risk Management", "Low Volatility Hedged", "Hedge Funds", "Fixed Income", "Corporate Executives", "Non-discretionary"};
	
	public static final int VISIBLE_ADVICE_COUNT_IN_OVERVIEW = 2;
	public static final int HOW_MANY_ELEMENT_TO_SHOW_IN_ADVICE_OPTION_SCREEN = 4;
	public static final int HOW_MANY_ELEMENT_TO_SHOW_IN_ADVISOR_LIST = 3;
	
	/**
	 * Dismiss states use 1 for active and 2 for dismissed.
	 */
	public static final int ADVICE_DISMISS_STATE_ACTIVE = 1;
	public static final int ADVICE_DISMISS_STATE_DISMISSED = 2;
	
	public static final int ADVICE_TRACKING_IMPRESSION = 1;
	public static final int ADVICE_TRACKING_CONVERT_BUTTON_CLICK = 2;
	public static final int ADVICE_TRACKING_SEEN = 6;
	
	/**
	 * Caps how many movers the overview lists.
	 */
	public static final int MAX_MOVERS_ON_OVERVIEW = 5;


}
