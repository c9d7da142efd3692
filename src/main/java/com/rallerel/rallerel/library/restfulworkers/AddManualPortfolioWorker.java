/*
 * Sends a manual-portfolio request to the portfolio service and turns the reply into a result
 * Bundle. start converts the caller's Bundle into a HashMap of request parameters and sends it
 * through the shared RestfulClientManager. AddManualPortfolioJsonFactory parses the raw response
 * text, and BaseWorker packs the parsed JsonResultObject into the returned Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.AddManualPortfolioJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class AddManualPortfolioWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(params));
		// The raw response is logged under the "MP" tag before parsing, so a reply that then fails
		// in the factory with a JSONException still shows up in the log.
		LogHelper.d("MP", "AddManualPortfolioWorker response: " + ((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);

		JsonResultObject resultObj=AddManualPortfolioJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
		return getResultBundleFromJsonResult(resultObj);
	}
}
