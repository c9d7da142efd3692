/*
 * Holds the shared keys and numeric codes of the RESTful service helper. String keys name the
 * extras that carry the receiver, request id, worker type, parameters, result and error details.
 * Int constants set the timeouts, the request-id range, which worker handles a request, the kind
 * of error and whether a callback reports success or failure. Senders and readers must use these
 * same constants, because the values only matter as agreed keys and codes.
 */
package com.rallerel.rallerel.library.restfulclient;

public class RestfulConstants {

	// extra
	public static final String EXTRA_RESULT_CODE = "com.rallerel.rallerel.library.extra_result_code";
	// Data of the service result
	public static final String EXTRA_RESULT_DATA = "com.rallerel.rallerel.library.extra_result_data";
	/**
	 * These helper extras use a different string prefix from the result extras above. Only the
	 * exact string matters, so changing one breaks any code that still reads the old key.
	 */
	public static final String EXTRA_SERVICE_HELPER_RECEIVER = "com.galleren.examples.restful.receiver";
	public static final String EXTRA_SERVICE_HELPER_REQUEST_ID = "com.galleren.examples.restful.requestId";
	public static final String EXTRA_SERVICE_HELPER_WORKER_TYPE = "com.galleren.examples.restful.workerType";
	public static final String EXTRA_SERVICE_HELPER_PARAMETERS = "com.galleren.examples.restful.parameters";

	// error extra
	// Type of error
	public static final String EXTRA_SERVICE_ERROR_TYPE = "com.galleren.examples.restful.errorType";
	// Message of error
	public static final String EXTRA_SERVICE_ERROR_MESSAGE = "com.galleren.examples.restful.errorMessage";

	// constants

	// maximum number of pending request to web service
	public static final int SERVICE_MAX_PARALLEL_THREADS = 3;
	
	// timeout for establishing a connection
	public static final int TIMEOUT_CONNECTION = 40 * 1000;
	// timeout for the pool of connections
	public static final int TIMEOUT_CONNECTION_MANAGER = 40 * 1000;
	// timeout for blocking operations
	public static final int TIMEOUT_SOCKET = 40 * 1000;
	// maximum random number
	public static final int MAXIMUM_RANDOM_REQUEST_ID = 1000000;

	// Select worker
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_EXAMPLE = 11;
	/**
	 * One int selects the worker, so each worker type code must stay unique. The codes run from 11
	 * to 46, and 15 is unused, so the sequence jumps from 14 to 16.
	 */
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_SIGNIN = 12;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_SIGNUP = 13;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_FORGOT_PASSWORD = 14;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_GET_BROKERAGES = 16;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_LOGIN_BROKERAGE = 17;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_OVERVIEW_DATA = 18;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_CHECK_SYNC_STATUS = 19;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_NEWS = 20;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_PORTFOLIO = 21;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_LIVE_SEARCH = 22;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_MARK_AS_READ = 23;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_DATA = 24;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_STOCK_DATA = 25;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_ARVISOR_DETAILS = 26;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_ADVISOR_SCHEDULE = 27;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_MY_PORTFOLIO = 28;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_ADD_MANUAL_PORTFOLIO = 29;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_DELETE_MANUAL_PORTFOLIO = 30;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_DELETE_IMPORTED_BROKERAGE = 31;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_SYBC_IMPORTED_BROKERAGE = 32;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_UPDATE_BROKERAGE = 33;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_CHANGE_EMAIL = 34;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_CHANGE_PASSWORD = 35;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_USER_INFO = 36;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_NOTIFICATIONS = 37;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_SEND_TRACKING_DATA = 38;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_ADD_TO_WATCHLIST = 39;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_CREATE_WATCHLIST = 40;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_COMM_PREF = 41;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_DOWNLOAD_IMAGE_CHARTS = 42;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_QUOTES = 43;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML = 44;
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_MFA_QUESTIONS_RESPONSE = 45;
	/**
	 * This is the highest worker code in use, so a new worker needs a value not already listed
	 * here.
	 */
	public static final int EXTRA_SERVICE_HELPER_WORKER_TYPE_SEND_USER_CONSTANTS = 46;

	// error types on extra
	public static final int EXTRA_SERVICE_VALUE_ERROR_TYPE_CONNEXION = 1;
	/**
	 * Together with EXTRA_SERVICE_VALUE_ERROR_TYPE_CONNEXION (1), this value 2 lets a reader of
	 * EXTRA_SERVICE_ERROR_TYPE tell a failed connection apart from a problem with the data.
	 */
	public static final int EXTRA_SERVICE_VALUE_ERROR_TYPE_DATA = 2;

	// type of callback
	public static final int REQUEST_SUCCESS_CODE = 0;
	/**
	 * Callback codes are 0 for success and 1 for an error. They overlap in value with the error
	 * types, which also start at 1, so each must be compared only with the extra it belongs to.
	 */
	public static final int REQUEST_ERROR_CODE = 1;

}
