/*
 * Fetches data from the portfolio service and extracts related news for a set of positions. The
 * positions value travels in the same Bundle as the request parameters. It is taken out before the
 * request is built and handed to the parser instead.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.RelatedNewsJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class NewsWorker extends BaseWorker {

	/**
	 * Bundle key for the positions string; it is consumed locally and removed before the request
	 * map is built.
	 */
	public static final String PARAMETER_POSITIONS = "positions";
	
	public static Bundle start(Bundle parameters) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException, JSONException {
		
		// If the key is absent, getString gives null, and that null is passed on to the parser.
		String positions = parameters.getString(PARAMETER_POSITIONS);
		// Removal changes the caller's Bundle, so reusing the same Bundle for a second call loses
		// the positions value.
		parameters.remove(PARAMETER_POSITIONS);
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager.getSharedInstance()
				.getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(parameters));
		
		Object result = RelatedNewsJsonFactory.parse(ncResult.wsResponse, positions);

		JsonResultObject jsonResultObject = new JsonResultObject();
		jsonResultObject.setResponseData(result);
		// Code 0 is set here because the parser returns raw data rather than a finished
		// JsonResultObject.
		jsonResultObject.setResultCode(0);
		return getResultBundleFromJsonResult(jsonResultObject);
	}
}
