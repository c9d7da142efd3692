package com.rallerel.rallerel.library.restfulclient;

/**
 * The server answered, but not with a usable response (an HTTP error status). The message is
 * shown to the user.
 */
public class RestClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestClientException(String message) {
		super(message);
	}
}
