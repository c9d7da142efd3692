/*
 * Sends brokerage login details to the server and turns the parsed reply into a Bundle. The
 * boolean flag picks between the edit and add service URLs. Both branches convert the same
 * parameters Bundle to a HashMap. The reply from either branch goes through
 * LoginToBrokerageJsonFactory and then through the base conversion to a Bundle.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.LoginToBrokerageJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class LoginToBrokerageWorker extends BaseWorker {

	public static Bundle start(Bundle parameters, boolean isUpdate)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, JSONException {
		
		NetworkConnection.NetworkConnectionResult ncResult;
		// With isUpdate true the request goes to the edit-brokerage URL, and with false to the
		// add-brokerage URL; nothing else about the request differs between the branches.
		if (isUpdate) {
		// The cast throws ClassCastException if the client returns any other type; checked
		// exceptions from the request propagate to the caller.
		ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager.getSharedInstance()
				.getServiceResult(ServerConstants.URL_SERVICE_EDIT_BROKERAGE,
						TypeConverter.getHashMapFromBundle(parameters));
		} else {
			
			ncResult = (NetworkConnection.NetworkConnectionResult) RestfulClientManager.getSharedInstance()
					.getServiceResult(ServerConstants.URL_SERVICE_ADD_BROKERAGE,
							TypeConverter.getHashMapFromBundle(parameters));
		}
		
		JsonResultObject parsedData = LoginToBrokerageJsonFactory
				.parse(ncResult.wsResponse);
		
		return getResultBundleFromJsonResult(parsedData);
		
	}
}
