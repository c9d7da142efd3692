/*
 * Wraps NetworkConnection.retrieveResponseFromService behind one shared instance. Callers get it
 * from getSharedInstance and pick an overload by whether they send nothing, a parameter map or a
 * JSON string, and each overload returns the service result as a plain Object.
 */
package com.rallerel.rallerel.library.restfulclient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

public class RestfulClientManager {

	public static RestfulClientManager sInstance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RestfulClientManager getSharedInstance() {
		if (sInstance == null) {
			sInstance = new RestfulClientManager();
		}

		return sInstance;
	}
	

	public Object getServiceResult(String path) throws IllegalStateException, IOException, URISyntaxException, RestClientException {
		return NetworkConnection.retrieveResponseFromService(path);
	}

	public Object getServiceResult(String path, HashMap<String, String> parameters) throws IllegalStateException, IOException, URISyntaxException, RestClientException {
		return NetworkConnection.retrieveResponseFromService(path, 1, parameters, null, null);
	}

	/**
	 * Passes the JSON string where the map overload passes null, and passes the map as null, so
	 * only one of the two is ever sent.
	 */
	public Object getServiceResult(String path, String jsonString) throws IllegalStateException, IOException, URISyntaxException, RestClientException {
		return NetworkConnection.retrieveResponseFromService(path, 1, null, null, jsonString);
	}
}
