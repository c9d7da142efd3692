package com.rallerel.rallerel.library.utils;

import java.util.regex.Pattern;

/**
 * The input checks of the account screens: user names and passwords of at least six characters,
 * user names of letters, digits and underscores only, and well-formed e-mail addresses.
 */
public class DataValidator {

	private static final int MINIMUM_LENGTH = 6;
	private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]+");
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	public static boolean isEmailAddressValid(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isPasswordLengthValid(String password) {
		return password != null && password.length() >= MINIMUM_LENGTH;
	}

	public static boolean isUsernameLengthValid(String username) {
		return username != null && username.length() >= MINIMUM_LENGTH;
	}

	public static boolean isUsernameValid(String username) {
		return username != null && USERNAME.matcher(username).matches();
	}
}
