/*
 * Runs a live search against a URL supplied by the caller and returns the parsed results in a
 * result Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.LiveSearchJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class LiveSearchWorker extends BaseWorker {

	public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
		// The URL comes from the "liveSearchUrl" entry of params, and no parameter map is sent.
		Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(params.getString("liveSearchUrl"));
		JsonResultObject resultObj=new JsonResultObject();
		// The code is fixed at 0 because LiveSearchJsonFactory's output is used only as the
		// payload. It is wrapped so that BaseWorker can package it like the other results.
		resultObj.setResultCode(0);
		resultObj.setResponseData(LiveSearchJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse));
		return getResultBundleFromJsonResult(resultObj);
	}
}
