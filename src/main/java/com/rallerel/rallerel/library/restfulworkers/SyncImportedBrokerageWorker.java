/*
 * Asks the portfolio service to sync imported brokerage data and reports, through the result code
 * alone, whether the reply holds an empty list. The reply is never parsed as JSON. A substring
 * test on the raw text decides the code.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

public class SyncImportedBrokerageWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException {

		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_PORTFOLIO,
						TypeConverter.getHashMapFromBundle(parameters));

		// Result code 0 when the response contains an empty list, 1 otherwise
		
		JsonResultObject jsonResultObject = new JsonResultObject();
		// Any occurrence of the two characters anywhere in the text counts. A reply of
		// {"accounts":[]} gives 0, while {"accounts":[{"id":1}]} gives 1. A null reply throws
		// NullPointerException.
		if (ncResult.wsResponse.contains("[]")) {
			jsonResultObject.setResultCode(0);
		} else {
			jsonResultObject.setResultCode(1);
		}
		
		

		// Only the result code is set on this object; no response data is attached.
		return getResultBundleFromJsonResult(jsonResultObject);
	}

}
