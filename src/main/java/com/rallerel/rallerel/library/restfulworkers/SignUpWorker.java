/*
 * Sends the parameters Bundle to the sign-up service URL and returns the reply, parsed by
 * SignUpJsonFactory, as a result Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.SignUpJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class SignUpWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {
		// Every Bundle entry becomes a request parameter; exceptions from the request propagate to
		// the caller.
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_SIGNUP,
						TypeConverter.getHashMapFromBundle(parameters));

		// The factory decides the result code and data, and this method passes its result through
		// unchanged.
		JsonResultObject parsedData = SignUpJsonFactory
				.parse(ncResult.wsResponse);

		return getResultBundleFromJsonResult(parsedData);
	}

}
