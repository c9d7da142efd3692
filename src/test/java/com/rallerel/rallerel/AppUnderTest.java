package com.rallerel.rallerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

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
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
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

    /**
     * Robolectric's own ResultReceiver shadow calls onReceiveResult on the sending (worker)
     * thread; Android posts it to the receiver's handler. This does what Android does, so request
     * listeners run on the main thread (toasts, views). Installed for every test in
     * robolectric.properties: the request helper is a process-wide singleton, so its receiver's
     * shadow must not differ between tests.
     */
    @org.robolectric.annotation.Implements(android.os.ResultReceiver.class)
    public static class MainThreadResultReceiver {
        @org.robolectric.annotation.RealObject
        private android.os.ResultReceiver real;

        @org.robolectric.annotation.Implementation
        protected void send(int resultCode, android.os.Bundle resultData) {
            android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(real, "mHandler");
            Runnable deliver = () -> org.robolectric.util.ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, resultData));
            if (handler != null) {
                handler.post(deliver);
            } else {
                deliver.run();
            }
        }
    }

    /**
     * Android's search manager lists the searchables in global search (often none); Robolectric's
     * answers null, which the tearsheet's and Home's search views iterate over.
     */
    @org.robolectric.annotation.Implements(android.app.SearchManager.class)
    public static class GlobalSearchables extends org.robolectric.shadows.ShadowSearchManager {
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.app.SearchableInfo> getSearchablesInGlobalSearch() {
            return new java.util.ArrayList<>();
        }
    }
}
