/*
 * Collects user-facing error sentences as public static String constants, grouped into account and
 * server messages, sign-up input checks, zip code and PIN validation. Nothing here selects or
 * formats them; each is a complete message.
 */
package com.rallerel.rallerel.library.constants;

public class ErrorMessageConstants {

	
	/**
	 * Account lookup, network, timeout and session messages follow; the connection and timeout
	 * cases are separate constants, so each can carry its own wording.
	 */
	public static final String ERROR_MESSAGE_UNKNOWN_USERNAME = "Sorry, but we don't recognize your username.";
	public static final String ERROR_MESSAGE_UNAVAILABLE_USERNAME = "Sorry, but that username is already taken.";
	public static final String ERROR_MESSAGE_INVALID_URL = "Sorry, the URL you're trying to open is not valid.";
	public static final String ERROR_MESSAGE_INVALID_EMAIL = "Please provide a valid email address.";
	public static final String ERROR_MESSAGE_INCORRECT_PASSWORD = "Sorry, but your password doesn't match your username.";
	public static final String ERROR_MESSAGE_INVALID_DATA = "Sorry, but the data returned by the server is invalid! If the problem persists, contact us!";
	public static final String ERROR_MESSAGE_CONNECTION_ERROR = "A problem occured while establishing a connection to the server. Please try again.";
	public static final String ERROR_MESSAGE_TIMEOUT = "Connection timed out! The server is probably to busy, please try again after a few seconds.";
	public static final String ERROR_MESSAGE_REQUEST_EXECUTION_PROBLEM = "There was an error processing your request. If the problem persists, contact us!";
	public static final String ERROR_MESSAGE_UNKNOWN_ERROR = "Oops! Something went wrong while processing your request.  Let us know at android-support@support.example.";
	public static final String ERROR_MESSAGE_SESSION_EXPIRED = "Your session has expired. Please log in again.";
	
	/**
	 * The six-character minimum exists only in this message text; no length is checked here.
	 */
	public static final String ERROR_SHORT_USERNAME = "Your username should be at least 6 characters long.";
	/**
	 * Covers username and password together, while ERROR_SHORT_USERNAME covers the username alone.
	 */
	public static final String ERROR_SHORT_INPUT = "Your username and password should be at least 6 characters long.";
	public static final String ERROR_INVALID_USERNAME = "Special characters not allowed in the username.";
	public static final String ERROR_INVALID_EMAIL = "Invalid email address.";
	public static final String ERROR_INVALID_EMAIL_CONFIRMATION = "Your emails do not match.";
	public static final String ERROR_UNCHECKED_TERMS = "Please accept the Terms & Conditions.";
	/*Zip code validation*/
	public static final String INVALID_ZIPCODE = "We can't recognize your zip code. Please try again.";
	
	/*Handles PIN validation errors*/
	public static final String ERROR_PIN_CONFIRMATION = "The PIN you have entered doesn't match the previously entered one. Please retry!";
	/**
	 * Belongs with the PIN group that starts with ERROR_PIN_CONFIRMATION.
	 */
	public static final String ERROR_PIN_ENCRYPTION = "There was a problem while encrypting your PIN. Please try again!";
	public static final String ERROR_PIN_WRONG = "Incorrect PIN code entered. Try again!";
	/**
	 * ERROR_INVALID_DATA concerns data the user provided, while ERROR_MESSAGE_INVALID_DATA
	 * concerns data returned by the server; their names differ only by MESSAGE, so check which one
	 * you reference.
	 */
	public static final String ERROR_INVALID_DATA = "Data provided is invalid. Please try again and if the problem persists contact our support service.";
}
