/*
 * Sends advisor scheduling parameters to the portfolio service and returns the parsed reply as a
 * result Bundle. The request and conversion steps match the advisor details worker. Only the
 * response parser, AdvisorScheduleResponseJsonFactory, differs.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.advice.AdvisorScheduleResponseJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class SendAdvisorScheduleDetails extends BaseWorker {

	/**
	 * The constructor is empty; start is static and needs no instance.
	 */
	public SendAdvisorScheduleDetails() {

	}

	public static Bundle start(Bundle parameters) throws JSONException,
			IllegalStateException, IOException, URISyntaxException,
			RestClientException {
		// Checked exceptions from the request propagate unchanged to the caller, and the cast
		// assumes a NetworkConnectionResult.
		NetworkConnection.NetworkConnectionResult ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager
				.getSharedInstance().getServiceResult(
						ServerConstants.URL_SERVICE_PORTFOLIO,
						TypeConverter.getHashMapFromBundle(parameters));

		// Result code and data come from the factory; nothing is added to them here.
		JsonResultObject result = AdvisorScheduleResponseJsonFactory
				.parse(ncResult.wsResponse);

		return getResultBundleFromJsonResult(result);
	}
}
