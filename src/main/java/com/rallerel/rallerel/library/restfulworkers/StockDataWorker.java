/*
 * Fetches stock holdings from the portfolio service and returns them as a list of StockPortfolio
 * objects in a result Bundle. StockDataQuotesJsonFactory turns the raw reply into the list. This
 * method then wraps the list in a new JsonResultObject with result code 0.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.StockDataQuotesJsonFactory;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;

public class StockDataWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {
		// This shares the endpoint constant with other portfolio workers, so the parameters map
		// decides the request content.
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_PORTFOLIO,
						TypeConverter.getHashMapFromBundle(parameters));

		// A JSONException from the parser propagates, and no Bundle is built.
		ArrayList<StockPortfolio> data = StockDataQuotesJsonFactory.parse(ncResult.wsResponse);
		
		JsonResultObject jsonResultObject = new JsonResultObject();
		jsonResultObject.setResponseData(data);
		// Code 0 is set unconditionally once the list is parsed, whatever its size.
		jsonResultObject.setResultCode(0);
		return getResultBundleFromJsonResult(jsonResultObject);
	}

}
