/*
 * Calls the imported-brokerage delete endpoint with the caller's parameters and returns the result
 * as a Bundle. It follows the same path as the other request workers: the Bundle becomes a
 * HashMap, the shared RestfulClientManager makes the call, the response text is parsed, and
 * BaseWorker stores the result code and payload.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.DeletePortfolioJsonFactory;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class DeleteImportedBrokerageWorker extends BaseWorker {

    /**
     * Calls the imported brokerage delete service and parses the response like a portfolio deletion
     */
	public static Bundle start(final Bundle params) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
        // Only the endpoint differs from DeleteManualPortfolioWorker. Because both use
        // DeletePortfolioJsonFactory, both deletions return Bundles of the same form.
        Object responseData = RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_DELETE_IMPORTED_BROKERAGE, TypeConverter.getHashMapFromBundle(params));
        JsonResultObject resultObj=DeletePortfolioJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse);
        return getResultBundleFromJsonResult(resultObj);
	}
}
