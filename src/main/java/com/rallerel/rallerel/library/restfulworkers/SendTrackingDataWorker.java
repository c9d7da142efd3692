/*
 * Sends tracking parameters to the portfolio service as a one-way call whose reply is not used.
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

public class SendTrackingDataWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException, JSONException {
		
		// The reply is dropped, so a failure shows only as a thrown exception.
		RestfulClientManager.getSharedInstance().getServiceResult(
				ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(parameters));

		// The result is always null, whatever the server returned.
		return null;
	}
}
