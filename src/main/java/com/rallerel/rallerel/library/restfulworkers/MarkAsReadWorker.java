/*
 * Sends a mark-as-read request and reports completion through a fresh result object, ignoring the
 * server's reply.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

public class MarkAsReadWorker extends BaseWorker {

	public static Bundle start(Bundle parameters) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException {
		// The returned value is not kept, so only a thrown exception tells the caller the request
		// failed.
		RestfulClientManager.getSharedInstance().getServiceResult(
				ServerConstants.URL_SERVICE_MAR_AS_READ, TypeConverter.getHashMapFromBundle(parameters));

		// No result code or data is set on this object, so the Bundle carries whatever
		// JsonResultObject holds by default.
		return getResultBundleFromJsonResult(new JsonResultObject());
	}
}
