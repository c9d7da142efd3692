/*
 * Fetches quote details from the portfolio service and returns them as a list of name-value pairs
 * in a result Bundle. The request parameters come straight from the caller's Bundle.
 * TearsheetDataJsonFactory turns the reply into the list, which is wrapped in a new
 * JsonResultObject with code 0.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.TearsheetDataJsonFactory;
import com.rallerel.rallerel.library.model.ParcelableNameValuePair;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;

public class QuotesWorker extends BaseWorker {


	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {

		// This uses the same endpoint constant as the overview, stock and news workers; only the
		// parameters and the parser differ among them.
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager.getSharedInstance()
				.getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(parameters));

		// Each entry is a name-value pair; a JSONException from the parser propagates before any
		// result is built.
		ArrayList<ParcelableNameValuePair> result = TearsheetDataJsonFactory
				.parse(ncResult.wsResponse);

		JsonResultObject resultObject = new JsonResultObject();
		resultObject.setResponseData(result);
		// The code is set to 0 unconditionally once parsing returns.
		resultObject.setResultCode(0);
		return getResultBundleFromJsonResult(resultObject);
	}
}
