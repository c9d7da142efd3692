package com.rallerel.rallerel.library.restfulclient;

/**
 * This exception is intended to be used when a method parameter is compulsory
 * and no value assigned.
 * 
 */
public class CompulsoryParameterException extends RuntimeException {
	/**
	 * This is unchecked, so callers need not declare it. Each constructor passes straight to
	 * RuntimeException.
	 */
	private static final long serialVersionUID = -6031863210486494461L;

	public CompulsoryParameterException() {
	}

	public CompulsoryParameterException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CompulsoryParameterException(String detailMessage) {
		super(detailMessage);
	}

	public CompulsoryParameterException(Throwable throwable) {
		super(throwable);
	}
}
