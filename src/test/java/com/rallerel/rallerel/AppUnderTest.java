package com.rallerel.rallerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.model.BrokerageSyncStatus;
import com.rallerel.rallerel.library.model.SigInToBrokerageSucceed;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.restfulworkers.CheckBrokerageSyncStatusWorker;
import com.rallerel.rallerel.library.restfulworkers.LoginToBrokerageWorker;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.utils.LogoutHelper;
import com.rallerel.rallerel.utils.NotificationsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Runs the app against the replacement backend, doing what Android does between screens. */
public final class AppUnderTest {

    private AppUnderTest() {
    }

    /** Starts a fresh backend and points the app at it through the stored base-URL setting, with no request left pending from an earlier test. */
    public static ReplacementBackend startBackend() throws Exception {
        ReplacementBackend backend = new ReplacementBackend().start();
        freshRequestHelper();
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
     * Signs in through the backend's sign-in call as SignInActivity does (old session cleared
     * first; on success the user, the obfuscated id and push are set up). Returns whether the
     * backend accepted the password.
     */
    public static boolean signIn(String name, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RestfulServiceHelper helper = RestfulServiceHelper.from(app);
        Bundle[] result = new Bundle[1];
        RestfulServiceHelper.OnRequestFinishedListener listener = (id, code, data) -> result[0] = data;
        helper.addOnRequestFinishedListener(listener);
        LogoutHelper.processLogout(app);
        Bundle parameters = ServiceParameterWrapper.getParametersForSignIn(name, password.replace("&", "%26"));
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SIGNIN);
        helper.launchRequest(parameters);
        await(() -> result[0] != null);
        helper.removeOnRequestFinishedListener(listener);
        if (result[0].getInt("com.rallerel.rallerel.library.extra_result_code", 1) != 0) {
            return false;
        }
        SharedPreferencesWrapper.setCurrentUser(name);
        SharedPreferencesWrapper.setObfuscatedUserId(result[0].getString("com.rallerel.rallerel.library.extra_result_data"));
        NotificationsHelper.setupPushNotification();
        return true;
    }

    /**
     * Links the brokerage account through the app's login call, then polls its sync as the
     * building screen does until it has ended. Returns the linked account's id.
     */
    public static String link(String brokerageId, String userName, String password, String accountNumber) throws Exception {
        Bundle login = LoginToBrokerageWorker.start(ServiceParameterWrapper.getParametersForLoginToBrokerage(
                brokerageId, userName, password, accountNumber, false), false);
        String source = ((SigInToBrokerageSucceed) login.getParcelable("com.rallerel.rallerel.library.extra_result_data")).getSourceID();
        String state;
        do {
            state = ((BrokerageSyncStatus) CheckBrokerageSyncStatusWorker.start(ServiceParameterWrapper.getParametersForSyncStatus(source))
                    .getParcelable("com.rallerel.rallerel.library.extra_result_data")).getSyncOverallState();
        } while ("new".equals(state) || "processing".equals(state));
        return source;
    }

    /** A new user of the backend, signed in: the app holds the session cookie the backend set. */
    public static com.rallerel.backend.BackendState.User signIn(ReplacementBackend backend, String name) throws Exception {
        com.rallerel.backend.BackendState.User user = backend.state.addUser(name, name + "@mail.example", "secret1");
        signIn(name, "secret1");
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

    /** Takes the connection away, as on a device offline; closing gives it back. */
    public static AutoCloseable offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RestfulServiceHelper helper = RestfulServiceHelper.from(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(helper, "mConnectivityManager", connectivity);
        return () -> shadowOf(connectivity).setActiveNetworkInfo(online);
    }
}
