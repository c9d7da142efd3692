/*
 * Submits a password-change request to the change-password service and returns the parsed outcome
 * as a Bundle. TypeConverter turns the caller's Bundle into the request parameter map and the
 * shared RestfulClientManager makes the call. ChangePasswordJsonFactory parses the response text,
 * and BaseWorker puts the result code and payload into the returned Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.ChangePasswordJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class ChangePasswordWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_CHANGE_PASSWORD, TypeConverter.getHashMapFromBundle(params));
		JsonResultObject resultObj=ChangePasswordJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
