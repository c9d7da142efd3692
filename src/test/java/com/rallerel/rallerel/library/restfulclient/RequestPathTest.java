/*
 * Sends requests through the app's request helper to a fresh replacement backend for each test and
 * catches the finished callback in two fields. Each test calls send, which clears the last result,
 * sets the worker type, launches the request and waits until the listener has answered. The
 * listener is registered in setUp and removed in tearDown, so no test's callback reaches the next
 * one. The offline test needs no waiting, because the helper throws before anything is sent.
 */
package com.rallerel.rallerel.library.restfulclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request as the app sends it: helper, service, worker, connection, backend, listener. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    private ReplacementBackend backend;
    private RestfulServiceHelper helper;
    /**
     * Written by the listener when a request ends and read by the tests after send returns.
     */
    private Bundle result;
    private int resultCode;

    @Before
    public void setUp() throws Exception {
        backend = AppUnderTest.startBackend();
        // Taken after startBackend, which drops the shared helper an earlier test left, so this is
        // a new helper bound to this test's application.
        helper = RestfulServiceHelper.from(RuntimeEnvironment.getApplication());
        helper.addOnRequestFinishedListener(listener);
    }

    @After
    public void tearDown() {
        helper.removeOnRequestFinishedListener(listener);
        backend.stop();
    }

    /**
     * Field initializers run when the test instance is built, before setUp, so the listener
     * already exists when setUp registers it.
     */
    private final RestfulServiceHelper.OnRequestFinishedListener listener =
            new RestfulServiceHelper.OnRequestFinishedListener() {
                @Override
                public void onRequestFinished(int requestId, int code, Bundle data) {
                    resultCode = code;
                    result = data;
                }
            };

    private Bundle send(Bundle parameters, int workerType) throws Exception {
        // Cleared so the wait below stops on this request's answer and not on the previous one's.
        result = null;
        parameters.putInt("com.galleren.examples.restful.workerType", workerType);
        helper.launchRequest(parameters);
        // Runs the started services and the main looper until the listener fires, failing after 10
        // s.
        AppUnderTest.await(() -> result != null);
        return result;
    }

    @Test
    public void signUpThenSignInReachesTheBackendWithTheSession() throws Exception {
        // The password goes out with the ampersand written as %26, the same encoding
        // AppUnderTest.signIn applies, and the backend stores it decoded as pa&ss1.
        Bundle signUp = send(ServiceParameterWrapper.getParametersForSignUp("jane_doe", "jane@mail.example", "pa%26ss1"), 13);
        assertEquals(0, resultCode);
        assertEquals(0, signUp.getInt("com.rallerel.rallerel.library.extra_result_code"));
        assertEquals("pa&ss1", backend.state.user("jane_doe").password);

        Bundle signIn = send(ServiceParameterWrapper.getParametersForSignIn("jane_doe", "pa%26ss1"), 12);
        assertEquals(0, signIn.getInt("com.rallerel.rallerel.library.extra_result_code"));
        assertEquals(backend.state.user("jane_doe").obfuscatedId,
                signIn.getString("com.rallerel.rallerel.library.extra_result_data"));
        // The session cookie from sign-in is the only cookie the store holds.
        assertEquals(1, com.rallerel.rallerel.library.storage.NonPersistentApplicationStore.sCookieStore.getCookies().size());
    }

    @Test
    public void aWorkerWithoutResultStillEndsItsRequest() throws Exception {
        // worker 38 returns no bundle; the request must end so a later one of its type runs
        backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        send(ServiceParameterWrapper.getParametersForSignIn("jane_doe", "secret1"), 12);
        // Tracking data of null is sent first.
        Bundle first = send(ServiceParameterWrapper.getParametersForSendTrackingData(null), 38);
        assertNull(first.getString("com.rallerel.rallerel.library.extra_result_data"));
        send(ServiceParameterWrapper.getParametersForSendTrackingData(new org.json.JSONArray("[{\"id\":\"a1\"}]")), 38);
        // The count of 1 is the single event of the second call, which only ran because the first
        // request ended.
        assertEquals(1, backend.state.trackingEvents.size());
    }

    @Test
    public void anHttpErrorBecomesAFailureWithItsMessage() throws Exception {
        // An empty bundle with no one signed in; the backend answers 401 and the app turns the
        // status into the message below.
        Bundle failure = send(new Bundle(), 36);
        assertEquals(1, resultCode);
        assertEquals("The server could not process your request (HTTP 401). Please try again.",
                failure.getString("com.galleren.examples.restful.errorMessage"));
    }

    @Test
    public void noNetworkIsRefusedBeforeAnyRequest() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the helper refuses synchronously with
        // NoInternetConnectionException.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            helper.launchRequest(new Bundle());
            fail("no exception");
        } catch (NoInternetConnectionException e) {
            assertEquals("No internet connection. Network access is required for the app to work properly.", e.getMessage());
        }
    }
}
