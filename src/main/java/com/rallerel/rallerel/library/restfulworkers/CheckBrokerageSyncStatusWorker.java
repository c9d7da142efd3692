/*
 * Queries the portfolio service for brokerage sync status and returns the parsed result as a
 * Bundle. TypeConverter turns the caller's Bundle into parameters for the shared
 * RestfulClientManager. CheckBrokerageSyncStatusJsonFactory parses the response text, and
 * BaseWorker packages the result code and payload.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.CheckBrokerageSyncStatusJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class CheckBrokerageSyncStatusWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(params));
		// The raw response is logged before parsing, so it stays visible even when the parse in
		// the next step throws.
		LogHelper.simpleLog(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);

		JsonResultObject resultObj=CheckBrokerageSyncStatusJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
