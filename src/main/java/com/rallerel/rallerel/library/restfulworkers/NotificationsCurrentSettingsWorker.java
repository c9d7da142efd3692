/*
 * Reads the current notification settings from the server and returns them as a parsed result
 * Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.NotificaitonsCurrentSettingsJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class NotificationsCurrentSettingsWorker extends BaseWorker {

	/**
	 * The parameters argument is never used; the request goes out with only the URL.
	 */
	public static Bundle start(Bundle parameters) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException, JSONException {
		// This overload of getServiceResult gets no parameter map, unlike the workers that convert
		// their Bundle.
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_NOTIFICATIONS_CURRENT_SETTINGS);

		// The factory builds the JsonResultObject itself, so its result code comes from the
		// parser, not from this method.
		JsonResultObject parsedData = NotificaitonsCurrentSettingsJsonFactory
				.parse(ncResult.wsResponse);

		return getResultBundleFromJsonResult(parsedData);
	}
}
