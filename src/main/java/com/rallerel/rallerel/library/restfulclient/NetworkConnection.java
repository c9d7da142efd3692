/*
 * Opens one HttpURLConnection per call to retrieveResponseFromService. That method sets timeouts
 * and headers, writes a POST body if there is one, reads the status, and records any cookies from
 * the reply. It then returns the body as text wrapped in a NetworkConnectionResult. Outgoing and
 * incoming cookies both go through the shared store in NonPersistentApplicationStore, so
 * addHeaders sends what earlier calls stored through storeCookies. Status codes of 400 and up
 * become a RestClientException, and the connection is disconnected whether the call succeeds or
 * throws.
 */
package com.rallerel.rallerel.library.restfulclient;

import android.os.Build;

import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Performs the HTTP calls of the workers: GET without parameters, or POST with the parameters as
 * a form-encoded body or with a JSON body. It sends the app's headers and the stored session
 * cookies, and keeps the cookies the server sets.
 */
public class NetworkConnection {

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	/**
	 * Returned as Object by retrieveResponseFromService; callers cast it and read wsResponse, the
	 * body decoded as UTF-8.
	 */
	public static class NetworkConnectionResult {
		public String wsResponse;
	}

	public static Object retrieveResponseFromService(String url) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException {
		return retrieveResponseFromService(url, METHOD_GET, null, null, null);
	}

	/**
	 * @param method     METHOD_GET or METHOD_POST
	 * @param parameters form parameters, sent as the body of a POST
	 * @param headers    not sent; the callers pass null
	 * @param jsonString a JSON body (POST only); when given, the parameters are not sent
	 */
	public static Object retrieveResponseFromService(String url, int method, HashMap<String, String> parameters,
			HashMap<String, String> headers, String jsonString) throws IllegalStateException, IOException,
			URISyntaxException, RestClientException {
		// The form is encoded before the connection opens, so an encoding failure leaves nothing
		// to close.
		String form = parameters == null ? null : encodeParameters(parameters);
		URI uri = new URI(url);
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			connection.setConnectTimeout(RestfulConstants.TIMEOUT_CONNECTION);
			connection.setReadTimeout(RestfulConstants.TIMEOUT_SOCKET);
			connection.setInstanceFollowRedirects(true);
			addHeaders(connection);

			// A GET sends no body, and HttpURLConnection uses GET when no method is set.
			if (method == METHOD_POST) {
				byte[] body;
				if (jsonString != null) {
					connection.setRequestProperty(ServerConstants.HEADER_CONTENT_TYPE,
							ServerConstants.HEADER_VALUE_CONTENT_TYPE_JSON);
					body = jsonString.getBytes("UTF-8");
				} else {
					connection.setRequestProperty(ServerConstants.HEADER_CONTENT_TYPE,
							ServerConstants.HEADER_VALUE_CONTENT_TYPE);
					body = (form == null ? "" : form).getBytes("UTF-8");
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// The exact length must be set before getOutputStream, so the body is sent with a
				// Content-Length instead of being buffered; an empty form still sends length 0.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			int statusCode = connection.getResponseCode();
			// Cookies are stored before the status check, so cookies set on an error reply are
			// kept too.
			storeCookies(connection);
			if (statusCode >= 400) {
				throw new RestClientException("The server could not process your request (HTTP "
						+ statusCode + "). Please try again.");
			}
			NetworkConnectionResult result = new NetworkConnectionResult();
			InputStream in = connection.getInputStream();
			// addHeaders asks for gzip through Accept-Encoding, so a gzip reply is unpacked here;
			// any other encoding is read as is.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			result.wsResponse = readAll(in);
			return result;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * URL-encodes every name and value. The "%26" the callers write for a password's "&" is kept,
	 * so the server decodes the text the user typed.
	 */
	static String encodeParameters(HashMap<String, String> parameters) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			// Joins the pairs as name=value&name=value in HashMap iteration order, which is not
			// fixed.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return form.toString();
	}

	private static String encode(String text) throws IOException {
		if (text == null) {
			return "";
		}
		// URLEncoder turns "%26" into "%2526", and the replace turns it back: "a%26b" becomes
		// "a%2526b" and then "a%26b". A null name or value becomes empty.
		return URLEncoder.encode(text, "UTF-8").replace("%2526", "%26");
	}

	private static void addHeaders(HttpURLConnection connection) {
		// A null version is sent as empty text, both at the end of the user agent and in its own
		// header.
		String appVersion = NonPersistentApplicationStore.appVersion == null ? "" : NonPersistentApplicationStore.appVersion;
		connection.setRequestProperty(ServerConstants.HEADER_USER_AGENT, ServerConstants.HEADER_VALUE_USER_AGENT + appVersion);
		connection.setRequestProperty(ServerConstants.HEADER_CACHE_CONTROL, ServerConstants.HEADER_VALUE_NO_CACHE);
		connection.setRequestProperty(ServerConstants.HEADER_PRAGMA, ServerConstants.HEADER_VALUE_NO_CACHE);
		connection.setRequestProperty(ServerConstants.HEADER_ACCEPT_ENCODING, ServerConstants.HEADER_VALUE_GZIP);
		connection.setRequestProperty(ServerConstants.HEADER_DEVICE_TYPE, String.valueOf(Build.MODEL));
		connection.setRequestProperty(ServerConstants.HEADER_SYSTEM_NAME, "Android");
		connection.setRequestProperty(ServerConstants.HEADER_SYSTEM_VERSION, String.valueOf(Build.VERSION.RELEASE));
		connection.setRequestProperty(ServerConstants.HEADER_APP_VERSION, appVersion);
		if (NonPersistentApplicationStore.sCookieStore != null) {
			StringBuilder cookieHeader = new StringBuilder();
			for (HttpCookie cookie : NonPersistentApplicationStore.sCookieStore.getCookies()) {
				if (cookieHeader.length() > 0) {
					cookieHeader.append("; ");
				}
				cookieHeader.append(cookie.getName()).append('=').append(cookie.getValue());
				// The value of the cookie with this name is also sent as a separate header, in
				// addition to the Cookie header.
				if (ServerConstants.COOKIE_TAG_PSA.equals(cookie.getName())) {
					connection.setRequestProperty(ServerConstants.HEADER_PSA, cookie.getValue());
				}
			}
			// No Cookie header is sent at all when the store is empty.
			if (cookieHeader.length() > 0) {
				connection.setRequestProperty("Cookie", cookieHeader.toString());
			}
		}
	}

	private static void storeCookies(HttpURLConnection connection) {
		if (NonPersistentApplicationStore.sCookieStore == null) {
			return;
		}
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// The status line's entry has a null key, which equalsIgnoreCase treats as no match.
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				// A header value that fails to parse is skipped, while the other Set-Cookie values
				// are still stored.
				try {
					for (HttpCookie cookie : HttpCookie.parse(value)) {
						NonPersistentApplicationStore.sCookieStore.addCookie(cookie);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decodes the whole body as UTF-8, whatever charset the reply names.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
