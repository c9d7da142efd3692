/*
 * Submits an email-change request to the change-email service and returns the parsed outcome as a
 * Bundle. The caller's Bundle becomes the request parameter map and the shared
 * RestfulClientManager makes the call. ChangeEmailJsonFactory parses the response text, and
 * BaseWorker stores the result code and payload under the library's result keys.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.ChangeEmailJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class ChangeEmailWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_CHANGE_EMAIL, TypeConverter.getHashMapFromBundle(params));
		JsonResultObject resultObj=ChangeEmailJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
