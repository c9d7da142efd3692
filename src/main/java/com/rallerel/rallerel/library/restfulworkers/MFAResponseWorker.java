/*
 * Submits multi-factor answers from the parameters Bundle to the server and logs the raw reply
 * text, which is not returned.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class MFAResponseWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {
		
		// The whole parameters Bundle becomes the request map, so every key in it is sent.
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager.getSharedInstance()
				.getServiceResult(ServerConstants.URL_SERVICE_ANSWER_MFA_QUESTIONS,
						TypeConverter.getHashMapFromBundle(parameters));

		LogHelper.simpleLog(ncResult.wsResponse);
		
		// Callers always receive null here, whatever the server answered, and must not read from
		// the result.
		return null;
	}
}
