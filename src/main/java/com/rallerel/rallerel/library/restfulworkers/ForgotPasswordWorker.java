/*
 * Sends a forgotten-password request to the forgot-password service and returns the parsed outcome
 * as a Bundle. The caller's Bundle is turned into a HashMap of request parameters and sent through
 * the shared RestfulClientManager. ForgotPasswordJsonFactory parses the response text, and
 * BaseWorker stores the result code and payload in the returned Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.ForgotPasswordJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class ForgotPasswordWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException, JSONException {
		Object responseData = RestfulClientManager.getSharedInstance()
				.getServiceResult(ServerConstants.URL_SERVICE_FORGOT_PASSWORD,
						TypeConverter.getHashMapFromBundle(params));
		JsonResultObject resultObj = ForgotPasswordJsonFactory
				.parse(((NetworkConnection.NetworkConnectionResult) responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
