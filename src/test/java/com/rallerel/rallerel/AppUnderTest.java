package com.rallerel.rallerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Runs the app against the replacement backend, doing what Android does between screens. */
public final class AppUnderTest {

    private AppUnderTest() {
    }

    /** Starts a fresh backend and points the app at it through the stored base-URL setting. */
    public static ReplacementBackend startBackend() throws Exception {
        ReplacementBackend backend = new ReplacementBackend().start();
        SharedPreferencesWrapper.setBaseUrl(backend.baseUrl());
        ServerConstants.URL_BASE = SharedPreferencesWrapper.getBaseUrl();
        ServerConstants.refreshServerConstants();
        ServerConstants.URL_SERVICE_LIVE_SEARCH = backend.baseUrl() + "/livesearch/?";
        ServerConstants.URL_SERVICE_ANALYTICS_IMAGE_CHARTS = backend.baseUrl() + "/webkit";
        return backend;
    }

    /** Starts the app as a launcher tap does: the launcher activity of the manifest, resumed. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    /** Runs every service the app started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            deliverResultsOnMainThread(intent);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Android hands a result to the receiver's Handler, the main thread's for the app's requests;
     * Robolectric's ResultReceiver calls back on the sending (worker) thread. The receiver is
     * wrapped so that the result reaches the app on the main thread, as on a device.
     */
    private static void deliverResultsOnMainThread(Intent intent) {
        String key = "com.galleren.examples.restful.receiver";
        ResultReceiver receiver = intent.getParcelableExtra(key, ResultReceiver.class);
        if (receiver != null) {
            intent.putExtra(key, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    new Handler(Looper.getMainLooper()).post(() -> receiver.send(resultCode, resultData));
                }
            });
        }
    }

    /** Runs started services and the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** A new user of the backend, signed in: the app holds the session cookie the backend set. */
    public static com.rallerel.backend.BackendState.User signIn(ReplacementBackend backend, String name) throws Exception {
        com.rallerel.backend.BackendState.User user = backend.state.addUser(name, name + "@mail.example", "secret1");
        java.util.HashMap<String, String> form = new java.util.HashMap<>();
        form.put("action", "dologin");
        form.put("userName", name);
        form.put("password", "secret1");
        com.rallerel.rallerel.library.restfulclient.NetworkConnection.retrieveResponseFromService(
                ServerConstants.URL_SERVICE_AUTHENTICATION, 1, form, null, null);
        return user;
    }

    /**
     * Drops the request helper an earlier test left (a singleton holding that test's application
     * and its pending requests), so the app's requests go through this test's application.
     */
    public static void freshRequestHelper() throws Exception {
        java.lang.reflect.Field shared = com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper.class
                .getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
    }
}
