/*
 * Requests account data from the portfolio service and wraps the parsed accounts in a result
 * Bundle. The parser returns a plain object, so this method builds the JsonResultObject itself and
 * marks it with result code 0.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.AccountJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class OverviewDataWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_PORTFOLIO,
						TypeConverter.getHashMapFromBundle(parameters));

		// A parsing error surfaces as JSONException and stops the method before any result object
		// is built.
		Object parsedData = AccountJsonFactory.parse(ncResult.wsResponse);
		JsonResultObject jsonResultObject = new JsonResultObject();
		jsonResultObject.setResponseData(parsedData);
		// Code 0 is set whenever parsing finishes, since no failure code is read from the reply
		// here.
		jsonResultObject.setResultCode(0);
		return getResultBundleFromJsonResult(jsonResultObject);
	}
}
