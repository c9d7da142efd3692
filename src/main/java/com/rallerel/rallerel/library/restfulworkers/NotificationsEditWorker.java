/*
 * Sends changed notification settings to the server and returns the parsed reply. Every entry in
 * the parameters Bundle becomes a request parameter. NotificationsEditJsonFactory parses the
 * reply, and the base conversion turns the result into a Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.NotificationsEditJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class NotificationsEditWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {
		// The cast throws ClassCastException if the client returns something other than a
		// NetworkConnectionResult.
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_NOTIFICATIONS_EDIT,
						TypeConverter.getHashMapFromBundle(parameters));

		// Result code and data both come from the factory; this method adds nothing to them.
		JsonResultObject parsedData = NotificationsEditJsonFactory
				.parse(ncResult.wsResponse);

		return getResultBundleFromJsonResult(parsedData);
	}
}
