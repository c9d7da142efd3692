/*
 * Sends a portfolio-deletion request to the portfolio service and returns the parsed outcome as a
 * Bundle. TypeConverter converts the caller's parameters and the shared RestfulClientManager sends
 * them. DeletePortfolioJsonFactory parses the reply, and BaseWorker packages it under the
 * library's result-code and result-data keys.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.DeletePortfolioJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class DeleteManualPortfolioWorker extends BaseWorker {

	public static Bundle start(final Bundle params) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(params));
		// Nothing is caught here, so any failure in the call or the parse reaches the caller as
		// one of the declared exceptions.
		JsonResultObject resultObj=DeletePortfolioJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
