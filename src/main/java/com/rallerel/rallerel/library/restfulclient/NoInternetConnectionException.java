package com.rallerel.rallerel.library.restfulclient;

/**
 * Thrown when a request is launched while the device has no network connection.
 */
public class NoInternetConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoInternetConnectionException(String message) {
		super(message);
	}
}
