/*
 * Defines HTTP header names and values, along with the server endpoint URLs the app's requests
 * use. Endpoint URLs are built by appending fixed paths to URL_BASE, which is read from stored
 * preferences through SharedPreferencesWrapper when the class first initializes. The endpoint
 * fields are plain mutable statics computed once. After URL_BASE is changed they keep the old host
 * until refreshServerConstants() is called, so callers must assign URL_BASE first and then
 * refresh. The header strings and the four external URLs do not depend on URL_BASE.
 */
package com.rallerel.rallerel.library.constants;

import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;

public class ServerConstants {
	
	// Packaging strings for HTTP request.
	public final static String HEADER_USER_AGENT 		= "User-Agent";
	/**
	 * Ends in "v", so an appended version follows directly: appending "2.4" yields a value ending
	 * in "-v2.4".
	 */
	public final static String HEADER_VALUE_USER_AGENT 	= "RalleRel-AndroidMobile-v";
	public final static String HEADER_CACHE_CONTROL 	= "Cache-Control";
	public final static String HEADER_VALUE_NO_CACHE 	= "no-cache";
	public final static String HEADER_CONTENT_TYPE		= "Content-Type";
	/**
	 * Form-encoded body type; the JSON type below is the alternative for requests that send JSON
	 * bodies.
	 */
	public final static String HEADER_VALUE_CONTENT_TYPE= "application/x-www-form-urlencoded";
	public final static String HEADER_VALUE_CONTENT_TYPE_JSON= "application/json";
	public final static String HEADER_PRAGMA 			= "Pragma";
	public final static String HEADER_ACCEPT_ENCODING 	= "Accept-Encoding";
	public final static String HEADER_VALUE_GZIP 		= "gzip";
	public final static String HEADER_DEVICE_TYPE 		= "X-DeviceType";
	public final static String HEADER_SYSTEM_NAME 		= "X-SystemName";
	public final static String HEADER_SYSTEM_VERSION 	= "X-SystemVersion";
	public final static String HEADER_APP_VERSION 		= "X-AppVersion";
	public final static String HEADER_PSA 				= "X-Nv-Psa";
	public final static String COOKIE_TAG_PSA 			= "PSA";
	public final static String COOKIE_TAG_AJT 			= "__ajt";

	/**
	 * Fixed final hosts; unlike URL_BASE, these never change at run time.
	 */
	public final static String URL_BASE_SECURE_SERVER 	= "https://secure.company.example";
	public final static String URL_BASE_DEVSERVER 		= "https://dev.company.example";
	
	// following strings are built from URL_BASE.
	public static String URL_BASE 								= SharedPreferencesWrapper.getBaseUrl();//Read from stored preferences
	/**
	 * Static initializers run in textual order, so these concatenations see the base loaded on the
	 * line above. Each is evaluated only once and does not follow later changes to URL_BASE.
	 */
	public static String URL_SERVICE_SIGNUP 					= URL_BASE + "/account/api/signup";
	public static String URL_SERVICE_AUTHENTICATION 			= URL_BASE + "/frontend/user/index.php";
	public static String URL_SERVICE_FORGOT_PASSWORD			= URL_BASE + "/account/api/password/forgot";
	public static String URL_SERVICE_CHANGE_PASSWORD			= URL_BASE + "/account/api/password/update";
	public static String URL_SERVICE_ANSWER_MFA_QUESTIONS 		= URL_BASE + "/account/api/source/answerquestions";
	public static String URL_SERVICE_ADD_BROKERAGE 				= URL_BASE + "/account/api/source/add";
	public static String URL_SERVICE_EDIT_BROKERAGE 			= URL_BASE + "/account/api/source/edit";
	/**
	 * Ends with a slash, so a path segment is joined straight after it.
	 */
	public static String URL_SERVICE_PORTFOLIO 					= URL_BASE + "/frontend/portfolio/";
	public static String URL_SERVICE_SEND_CONTACT_DETAILS 		= URL_BASE + "/portfolio/api/advisor/contact";
	
	public static String URL_SERVICE_CHANGE_EMAIL              	= URL_BASE + "/account/api/profile/edit";
	public static String URL_SERVICE_MAR_AS_READ                = URL_BASE + "/portfolio/api/recommendations/updateproblemstate";
	public static String URL_SERVICE_DELETE_IMPORTED_BROKERAGE  = URL_BASE + "/account/api/source/delete";
	public static String URL_SERVICE_USER_INFO                  = URL_BASE + "/account/api/info";
	
	public static String URL_SERVICE_NOTIFICATIONS              = URL_BASE + "/account/api/comm/edit";
	/**
	 * Same path as URL_SERVICE_NOTIFICATIONS; the current-settings URL below is that path without
	 * "/edit".
	 */
	public static String URL_SERVICE_NOTIFICATIONS_EDIT         = URL_BASE + "/account/api/comm/edit";
	public static String URL_SERVICE_NOTIFICATIONS_CURRENT_SETTINGS=URL_BASE + "/account/api/comm";

	/**
	 * These four are absolute and not built from URL_BASE, so refreshServerConstants() leaves them
	 * untouched.
	 */
	public static String URL_SERVICE_ANALYTICS_IMAGE_CHARTS 	= "https://renderjs.company.example/webkit";
	/**
	 * Ends with "?", so a query string joined after it becomes the request's parameters.
	 */
	public static String URL_SERVICE_LIVE_SEARCH 					= "https://searchapi.company.example/livesearch/?";
	/**
	 * Ends with "url=", so the address of the document to view is appended as the value of that
	 * parameter.
	 */
	public static String URL_SERVICE_GOOGLE_DOCS 					= "http://docs.google.com/gview?embedded=true&url=";
	public static String URL_SUPPORT_PAGE 					= "http://support.company.example/home";

	/**
	 * Upper bound on how many times sync status is checked; being final, it is inlined into
	 * callers.
	 */
	public static final int CHECK_SYNC_STATUS_MAX_RETRY_THRESHOLD=10;

    // Rebuilds the service URLs after URL_BASE has changed.
    public static void refreshServerConstants(){

        // Must run after URL_BASE is assigned, because each line re-reads the current URL_BASE;
        // calling it first would rebuild from the old host. The paths mirror the initializers
        // above, so a new URL_BASE-based endpoint has to be added in both places or it keeps the
        // old host after a switch.
        URL_SERVICE_SIGNUP 					= URL_BASE + "/account/api/signup";
        URL_SERVICE_AUTHENTICATION 			= URL_BASE + "/frontend/user/index.php";
        URL_SERVICE_FORGOT_PASSWORD			= URL_BASE + "/account/api/password/forgot";
        URL_SERVICE_CHANGE_PASSWORD			= URL_BASE + "/account/api/password/update";
        URL_SERVICE_ANSWER_MFA_QUESTIONS 		= URL_BASE + "/account/api/source/answerquestions";
        URL_SERVICE_ADD_BROKERAGE 				= URL_BASE + "/account/api/source/add";
        URL_SERVICE_EDIT_BROKERAGE 			= URL_BASE + "/account/api/source/edit";
        URL_SERVICE_PORTFOLIO 					= URL_BASE + "/frontend/portfolio/";
        URL_SERVICE_SEND_CONTACT_DETAILS 		= URL_BASE + "/portfolio/api/advisor/contact";
        URL_SERVICE_CHANGE_EMAIL              	= URL_BASE + "/account/api/profile/edit";
        URL_SERVICE_MAR_AS_READ                = URL_BASE + "/portfolio/api/recommendations/updateproblemstate";
        URL_SERVICE_DELETE_IMPORTED_BROKERAGE  = URL_BASE + "/account/api/source/delete";
        URL_SERVICE_USER_INFO                  = URL_BASE + "/account/api/info";

        URL_SERVICE_NOTIFICATIONS              = URL_BASE + "/account/api/comm/edit";
        URL_SERVICE_NOTIFICATIONS_EDIT         = URL_BASE + "/account/api/comm/edit";
        URL_SERVICE_NOTIFICATIONS_CURRENT_SETTINGS=URL_BASE + "/account/api/comm";
    }
}
