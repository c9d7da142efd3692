/*
 * Builds Android Bundle objects that hold the key/value parameters for each remote service
 * request, such as sign-in, portfolio edits, watchlists, charts, advisor data and tracking. Each
 * static method creates a fresh Bundle and fills it with string keys and values taken from the
 * constants below, usually an action, often a function and a format. Where a request carries a
 * JSON body, the method gets it from JsonStringCreatorUtil or AnalyticsJsonFactory and stores it
 * under one key. The class keeps no mutable state, so the methods can be called in any order. The
 * live-search method differs from the rest: it returns a complete query URL stored under a bundle
 * key.
 */
package com.rallerel.rallerel.library.restfulclient;

import android.os.Bundle;

import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.AnalyticsJsonFactory;
import com.rallerel.rallerel.library.json.JsonStringCreatorUtil;
import com.rallerel.rallerel.library.model.AnalyticsChartData;
import com.rallerel.rallerel.library.model.MFAQuestion;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.advice.AdvisorDataObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be responsible for adding the parameters to the services url.
 */
public class ServiceParameterWrapper {

	/**
	 * Parameter-name constants used as bundle keys. Several share one string:
	 * PARAM_USER_PROBLEM_ID and PARAM_PROBLEM_ID are both "problemID", and PARAM_FUNCTION equals
	 * ADD_MP_FUNCTION. Putting two of them into the same bundle therefore overwrites the first
	 * value.
	 */
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_LIMIT = "limit";
	private static final String PARAM_QUERY = "q";
	private static final String PARAM_JSON = "json";
	private static final String PARAM_FORMAT = "format";
	private static final String PARAM_ID = "id";
	private static final String PARAM_OLD_PASSWORD = "oldPassword";
	private static final String PARAM_NEW_PASSWORD = "newPassword";
	private static final String PARAM_VERIFY_NEW_PASSWORD = "vNewPassword";
	private static final String PARAM_USER_EMAIL = "userEmail";
	private static final String PARAM_USER_PROBLEM_ID = "problemID";
	private static final String PARAM_USER_PROBLEM_TYPE = "problemType";
	private static final String PARAM_ADVISE_STATE = "state";
	private static final String PARAM_QUESTION_IDS = "questionIDs";
	private static final String PARAM_SOURCE_ID = "sourceID";
	private static final String PARAM_FUNCTION = "function";
	private static final String PARAM_SPECIALTIES = "specialties";
	private static final String PARAM_ZIP_CODE = "zipCode";
	private static final String PARAM_CONTACT_INFO = "contactinfo";
	private static final String PARAM_REG_SOURCE = "Wikinvest_RegSource";
	private static final String PARAM_ACTION_APPOINTMENTS = "appointments";
	private static final String PARAM_PORTFOLIO_ID = "portfolioId";
	private static final String PARAM_CHANGES = "changes";
	private static final String PARAM_REPLACE = "replace";
	private static final String PARAM_BROKERAGE_ID = "brokerageId";
	private static final String PARAM_BROKERAGE_USER_NAME = "userName";
	private static final String PARAM_BROKERAGE_PASSWORD = "password";
	private static final String PARAM_BROKERAGE_ACCOUNT_NUMBER = "accountNumber";
	private static final String PARAM_PROBLEM_ID = "problemID";
	private static final String PARAM_PROBLEM_TYPE = "problemType";
	private static final String PARAM_SYNC_SOURCE = "syncSource";
	private static final String PARAM_NOTIFICATIONS_MORNING_MOVERS = "portfolioMorningMoversAlert";
	private static final String PARAM_NOTIFICATIONS_BRIEFING_WEEKLY = "portfolioBriefingWeekly";
	private static final String PARAM_EVENTS = "events";
	private static final String PARAM_WATCHLIST_ID = "watchlistId";
	private static final String PARAM_WATCHLIST_NAME = "watchlistName";
	private static final String PARAM_PREFIXED_TICKERS = "prefixedTickers";

	/**
	 * Fixed values paired with the keys above; an action value picks the service operation, and
	 * the function value picks the sub-operation within it.
	 */
	private static final String VALUE_WATCHLIST_ACTION = "dowatchlist";
	private static final String VALUE_REG_SOURCE = "android";
	private static final String VALUE_SIGN_UP_TERMS_AGREE = "agree";
	private static final String VALUE_SIGN_UP_INVITE_CODE = "V655QS1V";
	private static final String VALUE_SIGN_IN_ACTION = "dologin";
	private static final String VALUE_GET_ALL_DATA_ACTION = "getalldata";
	private static final String VALUE_FORMAT_JSON = "json";
	private static final String VALUE_SIGN_OUT_ACTION = "dologout";
	private static final String VALUE_GETPORTFOLIOS = "getsources";
	private static final String VALUE_REPLACE_NO = "false";

	/**
	 * Manual-portfolio requests for add, edit and delete all send action "doportfolio" and differ
	 * only in the function value and the extra keys.
	 */
	public static final String ADD_MP_ACTION_VALUE = "doportfolio";
	public static final String ADD_MP_FUNCTION = "function";
	public static final String ADD_MP_FUNCTION_VALUE = "add";

	/**
	 * This key is the same string as PARAM_PORTFOLIO_ID, so the edit request sends its source id
	 * under "portfolioId".
	 */
	public static final String EDIT_MP_SORUCE_ID = "portfolioId";
	public static final String EDIT_MP_FUNCTION_VALUE = "update";
	public static final String EDIT_MP_REPLACE = "replace";
	public static final String EDIT_MP_REPLACE_VALUE = "true";

	/**
	 * The limit of "10" and the "watchlist" type are used only by getParametersForLiveSearch.
	 */
	private static final String VALUE_TYPE_WATCHLIST = "watchlist";
	private static final String VALUE_LIMIT_LIVE_SEARCH = "10";
	private static final String VALUE_UPDATE_FUNCTION = "update";
	private static final String VALUE_CHECK_SYNC_STATUS = "checkSyncStatus";

	/**
	 * Keys for the forgot-password, sign-in and sign-up requests; "userName", "userEmail",
	 * "password" and "device" repeat across these groups with identical strings.
	 */
	private static final String PARAMETER_FORGOT_PASSWORD_USERNAME = "userName";
	private static final String PARAMETER_FORGOT_PASSWORD_EMAIL = "userEmail";
	private static final String PARAMETER_FORGOT_PASSWORD_DEVICE = "device";
	private static final String PARAMETER_FORGOT_PASSWORD_ACTION = "doforgot";
	private static final String PARAMETER_SIGN_IN_USERNAME = "userName";
	private static final String PARAMETER_SIGN_IN_PASSWORD = "password";
	private static final String PARAMETER_SIGN_IN_REMEMBER = "userRemember";
	private static final String PARAMETER_SIGN_IN_DEVICE = "device";
	private static final String PARAMETER_SIGN_UP_USERNAME = "userName";
	private static final String PARAMETER_SIGN_UP_EMAIL = "userEmail";
	private static final String PARAMETER_SIGN_UP_PASSWORD = "password";
	private static final String PARAMETER_SIGN_UP_INVITE_CODE = "inviteCode";
	private static final String PARAMETER_SIGN_UP_TERMS = "userTerms";
	private static final String PARAMETER_SIGN_OUT_ACTION = "dologout";
	private static final String VALUE_SIGN_IN_REMEMBER = "agree";
	private static final String VALUE_SIGN_IN_DEVICE = "android";
	private static final String VALUE_DELETE_FROM_WATCHLIST_FUNCTION = "deleteHoldings";
	private static final String VALUE_DELETE_FROM_WATCHLIST_ACTION = "dowatchlist";
	private static final String VALUE_FUNCTION_ADD_HOLDINGS = "addHoldings";
	private static final String VALUE_FUNCTION_CREATE_WATCHLIST = "createWatchlist";
	private static final String VALUE_FUNCTION_DELETE = "delete";
	private static final String VALUE_EDIT_PORTFOLIO_ACTION = "doportfolio";
	private static final String VALUE_ACTION_SAVE = "save";
	private static final String VALUE_ACTION_SCHEDULE = "saveadvisorappointments";
	private static final String VALUE_TRACK_EVENTS = "trackevents";
	private static final String VALUE_ACTION = "advisorsdata";

	/**
	 * Unlike the other keys, these public keys hold a full URL rather than a request parameter;
	 * callers read the URL back from the bundle under the same key.
	 */
	public static final String BUNDLE_KEY_LIVE_SEARCH_URL = "liveSearchUrl";
	public static final String BUNDLE_KEY_CHART_COMPONENTS_URL ="chart_css_html_js_download";

	/**
	 * PARAMETER_SIGN_OUT_ACTION and VALUE_SIGN_OUT_ACTION are both "dologout", so this bundle
	 * equals the one from getParametersForSignOut.
	 */
	public static Bundle getParamtersForSignOut() {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, PARAMETER_SIGN_OUT_ACTION);
		return bundle;
	}

	/**
	 * Will return the bundle having parameters for forgot password service
	 */
	public static Bundle getParametersForForgotPassword(String userName,
			String userEmail) {
		// The device key is always set to "android", whatever the caller passes.
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, PARAMETER_FORGOT_PASSWORD_ACTION);
		bundle.putString(PARAMETER_FORGOT_PASSWORD_USERNAME, userName);
		bundle.putString(PARAMETER_FORGOT_PASSWORD_EMAIL, userEmail);
		bundle.putString(PARAMETER_FORGOT_PASSWORD_DEVICE, VALUE_SIGN_IN_DEVICE);
		return bundle;
	}

	/**
	 * Will return the bundle having parameters for signUp service
	 */
	public static Bundle getParametersForSignUp(String userName,
			String userEmail, String password) {
		// No action key is set here. The invite code and the terms value are fixed constants that
		// are added to every sign-up request.
		Bundle bundle = new Bundle();
		bundle.putString(PARAMETER_SIGN_UP_USERNAME, userName);
		bundle.putString(PARAMETER_SIGN_UP_EMAIL, userEmail);
		bundle.putString(PARAMETER_SIGN_UP_PASSWORD, password);
		bundle.putString(PARAMETER_SIGN_UP_INVITE_CODE,VALUE_SIGN_UP_INVITE_CODE);
		bundle.putString(PARAMETER_SIGN_UP_TERMS,VALUE_SIGN_UP_TERMS_AGREE);
		return bundle;
	}

	/**
	 * Will return the bundle having parameters for sign in service
	 */
	public static Bundle getParametersForSignIn(String userName, String password) {
		// Sign-in always sends remember as "agree" and device as "android", together with the
		// "dologin" action.
		Bundle bundle = new Bundle();
		bundle.putString(PARAMETER_SIGN_IN_USERNAME, userName);
		bundle.putString(PARAMETER_SIGN_IN_PASSWORD, password);
		bundle.putString(PARAMETER_SIGN_IN_REMEMBER, VALUE_SIGN_IN_REMEMBER);
		bundle.putString(PARAMETER_SIGN_IN_DEVICE, VALUE_SIGN_IN_DEVICE);
		bundle.putString(PARAM_ACTION, VALUE_SIGN_IN_ACTION);
		return bundle;
	}

	public static Bundle getParametersForSignOut() {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_SIGN_OUT_ACTION);
		return bundle;
	}

	/**
	 * Will return the bundle having parameters for popular brokerages service
	 */
	public static Bundle getParametersForPopularBrokerages() {
		// Uses the shared "getalldata" action, with a JSON body built by JsonStringCreatorUtil.
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_GET_ALL_DATA_ACTION);
		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		try {
			bundle.putString(
					PARAM_JSON,
					JsonStringCreatorUtil
							.getJsonParameterForBrokeragesDataService());
		} catch (JSONException e) {
			// When building the JSON fails, the stack trace is printed and "{}" is stored, so the
			// json key is always present even though the body is empty.
			e.printStackTrace();
			bundle.putString(PARAM_JSON, "{}");
		}

		return bundle;
	}

	/**
	 * The brokerage id goes under "sourceID" when isImportedPortfolio is true, and under
	 * "brokerageId" otherwise. The account number is added only if it is non-null and not empty,
	 * so "" leaves the key out entirely.
	 */
	public static Bundle getParametersForLoginToBrokerage(String brokerageId,
			String userName, String password, String accountNumber,
			boolean isImportedPortfolio) {
		Bundle bundle = new Bundle();
		if (isImportedPortfolio) {
			bundle.putString(PARAM_SOURCE_ID, brokerageId);
		} else {
			bundle.putString(PARAM_BROKERAGE_ID, brokerageId);
		}

		bundle.putString(PARAM_BROKERAGE_USER_NAME, userName);
		bundle.putString(PARAM_BROKERAGE_PASSWORD, password);
		// Every brokerage login tags its registration source with the fixed value "android".
		bundle.putString(PARAM_REG_SOURCE, VALUE_REG_SOURCE);
		if (accountNumber != null && accountNumber.length() > 0) {
			bundle.putString(PARAM_BROKERAGE_ACCOUNT_NUMBER, accountNumber);
		}
		return bundle;
	}

	/**
	 * Chart request: the ticker, the one-day flag and the zoom setting are passed only into the
	 * JSON body, not as separate keys.
	 */
	public static Bundle getParametersForStockChartData(
			String prefixedTicker, boolean is1DayData, String zoomSetting) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_GET_ALL_DATA_ACTION);
		try {
			bundle.putString(
					PARAM_JSON,
					JsonStringCreatorUtil.getJsonParameterForGetStockChartData(
							prefixedTicker, is1DayData, zoomSetting));
		} catch (JSONException e) {
			// As in the other getalldata builders, a JSONException falls back to an empty "{}"
			// body.
			e.printStackTrace();
			bundle.putString(PARAM_JSON, "{}");
		}

		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return bundle;
	}

	/**
	 * The comma-style prefixed ticker string is passed as is to the JSON builder; no splitting is
	 * done here.
	 */
	public static Bundle getParametersForPerfChartData(String prefixedTickers) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_GET_ALL_DATA_ACTION);
		try {
			bundle.putString(
					PARAM_JSON,
					JsonStringCreatorUtil
							.getJsonParameterForGetPerformanceChartData(prefixedTickers));
		} catch (JSONException e) {
			e.printStackTrace();
			bundle.putString(PARAM_JSON, "{}");
		}

		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return bundle;
	}

	/**
	 * The flag selects the lighter holding data variant inside the JSON body built by
	 * JsonStringCreatorUtil.
	 */
	public static Bundle getParametersForOverviewData(
			boolean requiresHoldingDataLightOnly) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_GET_ALL_DATA_ACTION);
		try {
			bundle.putString(
					PARAM_JSON,
					JsonStringCreatorUtil
							.getJsonParameterForOverviewDataService(requiresHoldingDataLightOnly));
		} catch (JSONException e) {
			e.printStackTrace();
			bundle.putString(PARAM_JSON, "{}");
		}

		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return bundle;
	}

	/**
	 * The positions id is used twice: once inside the JSON body together with the date range, and
	 * once as a raw "positions" key.
	 */
	public static Bundle getParametersForLoadMoreNews(String postionsId,
			String dateTo, String dateFrom) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_GET_ALL_DATA_ACTION);
		try {
			bundle.putString(
					PARAM_JSON,
					JsonStringCreatorUtil.getJsonParameterForLoadMoreNewsService(postionsId,
							dateTo, dateFrom));
		} catch (JSONException e) {
			e.printStackTrace();
			bundle.putString(PARAM_JSON, "{}");
		}

		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		// The raw "positions" key is added even when the JSON body falls back to "{}".
		bundle.putString("positions", postionsId);
		return bundle;
	}

	/**
	 * The source id is sent under the generic "id" key, not under "sourceID".
	 */
	public static Bundle getParametersForSyncStatus(String sourceId) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_CHECK_SYNC_STATUS);
		bundle.putString(PARAM_ID, sourceId);
		return bundle;
	}

	/**
	 * Portfolio update with replace set to "false". The manual-portfolio edit below sends "true"
	 * instead. changesJson is passed through unchanged.
	 */
	public static Bundle getParametersForEditPortfolio(String portfolioId,
			String changesJson) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_EDIT_PORTFOLIO_ACTION);
		bundle.putString(PARAM_FUNCTION, VALUE_UPDATE_FUNCTION);
		bundle.putString(PARAM_PORTFOLIO_ID, portfolioId);
		bundle.putString(PARAM_CHANGES, changesJson);
		bundle.putString(PARAM_REPLACE, VALUE_REPLACE_NO);
		return bundle;
	}

	/**
	 * Removes tickers from a watchlist using the same "dowatchlist" action as add and create, with
	 * function "deleteHoldings".
	 */
	public static Bundle getParametersForDeleteFromWatchlist(String watchlistId,
			String tickers) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_DELETE_FROM_WATCHLIST_ACTION);
		bundle.putString(PARAM_FUNCTION, VALUE_DELETE_FROM_WATCHLIST_FUNCTION);

		bundle.putString(PARAM_WATCHLIST_ID, watchlistId);
		bundle.putString(PARAM_PREFIXED_TICKERS, tickers);
		return bundle;
	}

	/**
	 * Single-ticker data request; the ticker goes only into the JSON body.
	 */
	public static Bundle getParametersForStockData(String ticker) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_GET_ALL_DATA_ACTION);
		try {
			bundle.putString(PARAM_JSON, JsonStringCreatorUtil
					.getJsonParameterForGetStockData(ticker));
		} catch (JSONException e) {
			e.printStackTrace();
			bundle.putString(PARAM_JSON, "{}");
		}

		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return bundle;
	}

	/**
	 * The tickers string goes only into the JSON body built by getJsonParametersForQuotes.
	 */
	public static Bundle getParametersForQuotesData(String tickers) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_GET_ALL_DATA_ACTION);
		try {
			bundle.putString(PARAM_JSON, JsonStringCreatorUtil
					.getJsonParametersForQuotes(tickers));
		} catch (JSONException e) {
			e.printStackTrace();
			bundle.putString(PARAM_JSON, "{}");
		}

		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return bundle;
	}

	/**
	 * Appends query pairs directly to ServerConstants.URL_SERVICE_LIVE_SEARCH. For query "s&p" the
	 * tail becomes "q=s%26p&limit=10&type=watchlist&format=json", because URLEncoder encodes "&"
	 * as "%26" and a space as "+".
	 */
	public static Bundle getParametersForLiveSearch(String query) {
		Bundle bundle = new Bundle();
		String url = ServerConstants.URL_SERVICE_LIVE_SEARCH;
		try {
			url += PARAM_QUERY + "=" + URLEncoder.encode(query, "UTF-8") + "&";
			url += PARAM_LIMIT + "=" + VALUE_LIMIT_LIVE_SEARCH + "&";
			url += PARAM_TYPE + "=" + VALUE_TYPE_WATCHLIST + "&";
			url += PARAM_FORMAT + "=" + VALUE_FORMAT_JSON;
		} catch (Exception e) {
			e.printStackTrace();
			url += PARAM_QUERY + "=" + query + "&";
			url += PARAM_LIMIT + "=" + VALUE_LIMIT_LIVE_SEARCH + "&";
			url += PARAM_TYPE + "=" + VALUE_TYPE_WATCHLIST + "&";
			url += PARAM_FORMAT + "=" + VALUE_FORMAT_JSON;
		}
		bundle.putString(BUNDLE_KEY_LIVE_SEARCH_URL, url);
		return bundle;
	}

	/**
	 * Only the new email is sent; no action key is set.
	 */
	public static Bundle getParametersForChangeEmail(String newEmail) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_USER_EMAIL, newEmail);
		return bundle;
	}

	/**
	 * All three password fields are sent as given; no comparison of the new and verify values
	 * happens here.
	 */
	public static Bundle getParametersForChangePassword(String oldPassword,
			String newPassword, String verifyNewPassword) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_OLD_PASSWORD, oldPassword);
		bundle.putString(PARAM_NEW_PASSWORD, newPassword);
		bundle.putString(PARAM_VERIFY_NEW_PASSWORD, verifyNewPassword);
		return bundle;
	}

	/**
	 * The read state is sent as a decimal string, so 1 becomes "1".
	 */
	public static Bundle getParametersForAdviceMarkAsRead(String userProblemId,
			String userProblemType, int readstate) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_USER_PROBLEM_ID, userProblemId);
		bundle.putString(PARAM_USER_PROBLEM_TYPE, userProblemType);
		try {
			bundle.putString(PARAM_ADVISE_STATE, Integer.toString(readstate));
		} catch (Exception e) {
		}
		return bundle;
	}

	/**
	 * Question ids are joined with commas, and each answer goes under an indexed key. Two
	 * questions with ids 7 and 9 give questionIDs "7,9" plus answers[0] and answers[1]. A comma is
	 * added only when i + 1 < l, so there is no trailing comma. A null or empty list sends only
	 * sourceID.
	 */
	public static Bundle getParametersForMFAQuestionsResponse(
			String sourceID, ArrayList<MFAQuestion> array) {
		Bundle b = new Bundle();
		b.putString(PARAM_SOURCE_ID, sourceID);
		if (array != null && array.size() > 0) {
			int l = array.size();
			MFAQuestion obj;
			StringBuilder questionIds = new StringBuilder();
			for (int i = 0; i < l; i++) {
				obj = array.get(i);
				questionIds.append(obj.getQuestionId());
				if ((i + 1) < l) {
					questionIds.append(",");
				}
				b.putString("answers[" + i + "]", obj.getUserResponse());
			}
			b.putString(PARAM_QUESTION_IDS, questionIds.toString());
		}
		return b;
	}

	/**
	 * deailsObj is dereferenced without a check, so it must be non-null. A specialties value of -1
	 * means none. Because index starts at 0, at most one key, "specialties[0]", is produced. Zip
	 * code, problem id, problem type and contact info are each added only when they are non-null
	 * and non-empty.
	 */
	public static Bundle getParametersForSendAdvisorDetails(
			AdvisorDataObject deailsObj) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_ACTION);
		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		int index = 0;
		if (deailsObj.getSpecialties() != -1) {
			bundle.putString(PARAM_SPECIALTIES + "[" + (index++) + "]",
					Integer.toString(deailsObj.getSpecialties()));
		}

		if (deailsObj.getZipCode() != null && deailsObj.getZipCode().length() > 0) {
			bundle.putString(PARAM_ZIP_CODE, deailsObj.getZipCode());
		}
		if (deailsObj.getProblemId() != null
				&& deailsObj.getProblemId().length() > 0) {
			bundle.putString(PARAM_PROBLEM_ID, deailsObj.getProblemId());
		}
		if (deailsObj.getProblemType() != null
				&& deailsObj.getProblemType().length() > 0) {
			bundle.putString(PARAM_PROBLEM_TYPE, deailsObj.getProblemType());
		}
		if (deailsObj.getContactInfo() != null
				&& deailsObj.getContactInfo().length() > 0) {
			bundle.putString(PARAM_CONTACT_INFO, deailsObj.getContactInfo());
		}
		return bundle;
	}

	/**
	 * The whole appointments object is serialized with toString into one key; obj must be
	 * non-null.
	 */
	public static Bundle getParametersForSendAdvisorScheduleData(JSONObject obj) {
		final Bundle bundle = new Bundle();
		bundle.putString(PARAM_ACTION, VALUE_ACTION_SCHEDULE);
		bundle.putString(PARAM_FUNCTION, VALUE_ACTION_SAVE);
		bundle.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		bundle.putString(PARAM_ACTION_APPOINTMENTS, obj.toString());
		return bundle;
	}

	/**
	 * The action "getsources" alone selects the request; no other parameters are sent.
	 */
	public static Bundle getParametersForGettingMyPortfolios() {
		final Bundle b = new Bundle();
		b.putString(PARAM_ACTION, VALUE_GETPORTFOLIOS);
		return b;
	}

	/**
	 * Builds the changes JSON from the name, the sum value and the securities list. On a
	 * JSONException, "{}" is stored under "changes".
	 */
	public static Bundle getParametersForAddManualPortfolioData(
			String portfILioName, String portfolioSumValue,
			ArrayList<StockPortfolio> childSecuritiesArray) {
		Bundle b = new Bundle();
		b.putString(PARAM_ACTION, ADD_MP_ACTION_VALUE);
		b.putString(ADD_MP_FUNCTION, ADD_MP_FUNCTION_VALUE);
		try {
			b.putString(
					PARAM_CHANGES,
					JsonStringCreatorUtil
							.getJsonParametersForAddManualPortfolio(
									portfILioName, portfolioSumValue,
									childSecuritiesArray));
		} catch (JSONException e) {
			e.printStackTrace();
			b.putString(PARAM_CHANGES, "{}");
		}
		b.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return b;
	}

	/**
	 * Reuses the add-portfolio JSON builder but sets function "update" and replace "true", and
	 * stores sourceId under "portfolioId".
	 */
	public static Bundle getParametersForEditManualPortfolioData(
			String portfILioName, String portfolioSumValue,
			ArrayList<StockPortfolio> childSecuritiesArray, String sourceId) {
		Bundle b = new Bundle();
		b.putString(PARAM_ACTION, ADD_MP_ACTION_VALUE);
		b.putString(ADD_MP_FUNCTION, EDIT_MP_FUNCTION_VALUE);
		b.putString(EDIT_MP_REPLACE, EDIT_MP_REPLACE_VALUE);
		b.putString(EDIT_MP_SORUCE_ID, sourceId);
		try {
			b.putString(
					PARAM_CHANGES,
					JsonStringCreatorUtil
							.getJsonParametersForAddManualPortfolio(
									portfILioName, portfolioSumValue,
									childSecuritiesArray));
		} catch (JSONException e) {
			e.printStackTrace();
			b.putString(PARAM_CHANGES, "{}");
		}
		b.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return b;
	}

	/**
	 * Same "doportfolio" action as add and edit; only function "delete" and the portfolio id are
	 * sent.
	 */
	public static Bundle getParametersForDeletingManualPortfolio(String sourceId) {
		Bundle b = new Bundle();
		b.putString(PARAM_ACTION, ADD_MP_ACTION_VALUE);
		b.putString(ADD_MP_FUNCTION, VALUE_FUNCTION_DELETE);
		b.putString(PARAM_PORTFOLIO_ID, sourceId);
		return b;
	}

	/**
	 * Only the source id is sent; no action or format key is set.
	 */
	public static Bundle getParametersForDeletingImportedBrokerage(
			String sourceId) {
		final Bundle b = new Bundle();
		b.putString(PARAM_SOURCE_ID, sourceId);
		return b;
	}

	/**
	 * The action value here is the "syncSource" constant taken from the PARAM_ group.
	 */
	public static Bundle getParametersForSyncingBrokerage(String sourceId) {
		final Bundle b = new Bundle();
		b.putString(PARAM_ACTION, PARAM_SYNC_SOURCE);
		b.putString(PARAM_ID, sourceId);
		return b;
	}

	/**
	 * Stored with putBoolean rather than as a string, unlike most other entries in this class.
	 */
	public static Bundle getParametersForChangeMorningMoversNotificationSettings(
			boolean turnOnMorningMovers) {
		final Bundle b = new Bundle();
		b.putBoolean(PARAM_NOTIFICATIONS_MORNING_MOVERS, turnOnMorningMovers);
		return b;
	}

	/**
	 * Also a boolean entry, under the weekly briefing key.
	 */
	public static Bundle getParametersForChangeBriefingWeeklyNotificationSettings(
			boolean turnOnWeeklyBriefing) {
		final Bundle b = new Bundle();
		b.putBoolean(PARAM_NOTIFICATIONS_BRIEFING_WEEKLY, turnOnWeeklyBriefing);
		return b;
	}

	/**
	 * The events key is added only when eventsArray is non-null. The action and format keys are
	 * always present.
	 */
	public static Bundle getParametersForSendTrackingData(JSONArray eventsArray) {
		final Bundle b = new Bundle();
		b.putString(PARAM_ACTION, VALUE_TRACK_EVENTS);
		try {
			if(eventsArray != null)
			b.putString(PARAM_EVENTS, eventsArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		b.putString(PARAM_FORMAT, VALUE_FORMAT_JSON);
		return b;
	}

	/**
	 * Adds tickers to an existing watchlist identified by id, using function "addHoldings".
	 */
	public static Bundle getParametersForAddToWatchlist(
			String tickersWithPrefix, String watchlistId) {
		final Bundle b = new Bundle();
		b.putString(PARAM_ACTION, VALUE_WATCHLIST_ACTION);
		b.putString(PARAM_FUNCTION, VALUE_FUNCTION_ADD_HOLDINGS);
		b.putString(PARAM_PREFIXED_TICKERS, tickersWithPrefix);
		b.putString(PARAM_WATCHLIST_ID, watchlistId);
		return b;
	}

	/**
	 * Creates a watchlist by name and seeds it with tickers in the same request.
	 */
	public static Bundle getParametersForCreateWatchlist(
			String tickersWithPrefix, String watchlistName) {
		final Bundle b = new Bundle();
		b.putString(PARAM_ACTION, VALUE_WATCHLIST_ACTION);
		b.putString(PARAM_FUNCTION, VALUE_FUNCTION_CREATE_WATCHLIST);
		b.putString(PARAM_PREFIXED_TICKERS, tickersWithPrefix);
		b.putString(PARAM_WATCHLIST_NAME, watchlistName);
		return b;
	}
	
	/**
	 * The key is whatever notification type the caller passes. The flag is sent as "1" for true or
	 * "0" for false.
	 */
	public final static Bundle getParametersForEditNotifications(final String notification_type, final boolean enabled){
		final Bundle bundle = new Bundle();
		bundle.putString(notification_type, String.valueOf(enabled ? 1 : 0));
		return bundle;
	}
	
	/**
	 * The JSON comes from AnalyticsJsonFactory and goes under "json". If building it throws, the
	 * bundle is returned empty, with no "{}" fallback unlike the other JSON builders.
	 */
	public static Bundle getParametersForGettingImageCharts(String javascriptUrl,String analyticsJson,ArrayList<AnalyticsChartData> charts,String perfJson){
		Bundle b = new Bundle();
		
		try {
			String jsonRequest = AnalyticsJsonFactory.getJsonForImageCharts(javascriptUrl,charts,analyticsJson,perfJson);
			b.putString("json", jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return b;
	}
	
	/**
	 * Stores the given URL under BUNDLE_KEY_CHART_COMPONENTS_URL so a caller can read it back; no
	 * parameters are added.
	 */
	public static Bundle getParametersForGettingChartComponentsJSCSSHTML(String url){
		Bundle b = new Bundle();
		
		try {
			b.putString(BUNDLE_KEY_CHART_COMPONENTS_URL, url);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return b;
	}
	

}
