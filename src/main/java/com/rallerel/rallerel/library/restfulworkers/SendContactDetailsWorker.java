/*
 * Posts contact details from the parameters Bundle to the server without reading the reply.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class SendContactDetailsWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {

		// The response is discarded, so only an exception signals a failed request.
		RestfulClientManager.getSharedInstance().getServiceResult(
				ServerConstants.URL_SERVICE_SEND_CONTACT_DETAILS,
				TypeConverter.getHashMapFromBundle(parameters));

		// Callers always get null back, even when the request succeeds.
		return null;
	}
}
