/*
 * Posts a watchlist-creation request to the portfolio service and returns the parsed result as a
 * Bundle. The reply is parsed with AddToWatchlistJsonFactory, the same parser the add-to-watchlist
 * worker uses, so both requests give the same result code and payload layout in the returned
 * Bundle.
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

public class CreateWatchlistWorker extends BaseWorker {

	public static Bundle start(final Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(params));
		JsonResultObject resultObj=AddToWatchlistJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
