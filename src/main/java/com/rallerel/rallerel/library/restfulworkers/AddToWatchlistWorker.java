/*
 * Posts the caller's parameters to the portfolio service and returns the reply as a result Bundle.
 * TypeConverter turns the Bundle into a HashMap and the shared RestfulClientManager makes the
 * call. AddToWatchlistJsonFactory parses the response text, and BaseWorker copies the result code
 * and payload into the returned Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.AddToWatchlistJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class AddToWatchlistWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(params));
		// The cast expects getServiceResult to return a NetworkConnectionResult; any other type
		// throws ClassCastException. Network, URI and parse failures are not caught here and reach
		// the caller as the declared exceptions.
		JsonResultObject resultObj=AddToWatchlistJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
