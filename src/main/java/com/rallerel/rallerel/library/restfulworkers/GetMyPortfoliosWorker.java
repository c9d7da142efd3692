/*
 * Requests the user's portfolios through the authentication service URL and returns the parsed
 * result as a Bundle. TypeConverter turns the caller's Bundle into the request parameter map and
 * the shared RestfulClientManager makes the call. MyPortfoliosJsonFactory parses the response
 * text, and BaseWorker packages the result code and payload.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.MyPortfoliosJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class GetMyPortfoliosWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_AUTHENTICATION, TypeConverter.getHashMapFromBundle(params));
		JsonResultObject resultObj=MyPortfoliosJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
