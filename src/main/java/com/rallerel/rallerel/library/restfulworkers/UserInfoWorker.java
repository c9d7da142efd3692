/*
 * Loads user information from the user-info service URL and returns it wrapped in a result Bundle
 * with code 0.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.UserInfoJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class UserInfoWorker extends BaseWorker {

	/**
	 * The parameters argument is ignored, and the request carries no parameter map.
	 */
	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_USER_INFO);

		// The parser returns a plain object rather than a JsonResultObject, so one is built below
		// to carry it.
		Object parsedData = UserInfoJsonFactory
				.parse(ncResult.wsResponse);

		JsonResultObject jsonResultObject = new JsonResultObject();
		jsonResultObject.setResponseData(parsedData);
		// Code 0 is set whenever parsing completes, since the reply is not checked for a failure
		// code here.
		jsonResultObject.setResultCode(0);
		return getResultBundleFromJsonResult(jsonResultObject);
	}
}
