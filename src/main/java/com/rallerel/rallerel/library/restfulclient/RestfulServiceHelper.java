package com.rallerel.rallerel.library.restfulclient;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Random;

/**
 * RestfulServiceHelper is a wrapper class to facilitate classes outside of the
 * RestfulClient library invoking a long-running IntentService.
 * <p/>
 * <p>All iteraction with the IntentService should take place here.
 */
public class RestfulServiceHelper {

    private static RestfulServiceHelper sharedInstance;
    private Context context;
    private Random randomGenerator;
    private SparseArray<Intent> requestArray;
    private ConnectivityManager mConnectivityManager;
    private ServiceResultReceiver resultReceiver;
    private Handler serviceHandler;
    private ArrayList<WeakReference<OnRequestFinishedListener>> listeners;

    public interface OnRequestFinishedListener extends EventListener {
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData);
    }

    /**
     * Accessor to the singleton instance of this class.
     *
     * @param context - context to use for making REST calls
     * @return  singleton instance of {@link com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper}
     */
    public static RestfulServiceHelper from(Context context) {
        // Only the first caller's context is used. Context arguments on later calls are ignored.
        if (sharedInstance == null) {
            sharedInstance = new RestfulServiceHelper(context);
        }
        return sharedInstance;
    }

    public void addOnRequestFinishedListener(OnRequestFinishedListener listener) {
        // Weak references let a listener's owner be collected while it is still registered.
        WeakReference<OnRequestFinishedListener> weakReferenceListener = new WeakReference<OnRequestFinishedListener>(listener);
        synchronized (listeners) {
            // Skip listeners that are already registered
            for (WeakReference<OnRequestFinishedListener> reference : listeners) {
                // Duplicates are compared by identity, not equals().
                if (reference.get() == listener) {
                    return;
                }
            }
            listeners.add(weakReferenceListener);
        }
    }

    public void removeOnRequestFinishedListener(OnRequestFinishedListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<OnRequestFinishedListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                // Passing null here removes references whose listener has already been collected.
                if (iterator.next().get() == listener) {
                    iterator.remove();
                }
            }
        }
    }

    // Singleton. Constructor is private
    private RestfulServiceHelper(Context context) {
        // The singleton keeps the application context, so it does not hold on to an Activity
        // passed in by the caller.
        this.context = context.getApplicationContext();
        requestArray = new SparseArray<Intent>();
        randomGenerator = new Random();
        // The Handler binds to the Looper of the thread that first calls from(). That thread must
        // have a Looper, and results are delivered on it.
        serviceHandler = new Handler();
        resultReceiver = new ServiceResultReceiver(serviceHandler);
        listeners = new ArrayList<WeakReference<OnRequestFinishedListener>>();
    }

    private boolean isRequestInProgress(int requestId) {
        return requestArray.indexOfKey(requestId) >= 0;
    }

    private boolean isConnectionAvailable() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network.
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Asynchronously launch a request on a long-running IntentService
     *
     * @param parameters - Bundle containing configuration parameters for the task,
     *                   including the worker type
     * @return  request id of the REST call launched
     * @throws NoInternetConnectionException
     */
    public int launchRequest(Bundle parameters) throws NoInternetConnectionException {

        // Ensure Internet access is available
        if (!isConnectionAvailable()) {
            throw new NoInternetConnectionException("No internet connection. Network access is required for the app to work properly.");
        }

        // Get task/worker type
        int workerType = -1;
        if (parameters != null) {
            // If the key is absent, getInt returns 0, so the worker type becomes 0 rather than -1.
            workerType = parameters.getInt("com.galleren.examples.restful.workerType");
            // This removes the key from the caller's own Bundle. The type travels only as a
            // top-level extra on the Intent.
            parameters.remove("com.galleren.examples.restful.workerType");
        }

        // See if this task type is already being executed
        // If so, return the id of that task (worker types LIVE_SEARCH, CHART_COMPONENTS_CSS_JS_HTML
        // and EDIT_NOTIFICATIONS may run concurrently)
        int requestCount = requestArray.size();
        for (int i = 0; i < requestCount; i++) {
            int type = requestArray.valueAt(i).getIntExtra("com.galleren.examples.restful.workerType", -1);
            // Repeat requests of the same worker type reuse the pending request's id, but types
            // LIVE_SEARCH, CHART_COMPONENTS_CSS_JS_HTML and EDIT_NOTIFICATIONS always start a new
            // request. Without parameters the type is -1, so parameterless requests also share one
            // pending id.
            if (type == workerType && workerType != RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LIVE_SEARCH &&
                    workerType != RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML &&
                    workerType != RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_NOTIFICATIONS)
                return requestArray.keyAt(i);
        }

        // Create a random id for this request
        int requestId = randomGenerator.nextInt(1000000);

        Intent serviceIntent = new Intent(context, RestfulService.class);
        serviceIntent.putExtra("com.galleren.examples.restful.workerType", workerType);
        serviceIntent.putExtra("com.galleren.examples.restful.receiver", resultReceiver);
        serviceIntent.putExtra("com.galleren.examples.restful.requestId", requestId);
        if (parameters != null) {
            serviceIntent.putExtra("com.galleren.examples.restful.parameters", parameters);
        }

        // Send request to RestfulService
        context.startService(serviceIntent);

        // Add request info to the array of pending requests
        requestArray.append(requestId, serviceIntent);

        // Return the id of this request
        return requestId;
    }

    private class ServiceResultReceiver extends ResultReceiver {

        public ServiceResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            handleResultReceived(resultCode, resultData);
        }
    }

    /**
     * Method that is called when a result is received from a previous REST request
     *
     * @param resultCode - Code indicating the result
     * @param resultData - Bundle object containing the request id and the result data
     */
    private void handleResultReceived(int resultCode, Bundle resultData) {

        if (resultData == null) {
            return;
        }

        // If the id is missing, getInt returns 0, and the removal below affects only a request
        // that happened to get id 0.
        int requestId = resultData.getInt("com.galleren.examples.restful.requestId");

        // Remove this request from the map
        requestArray.remove(requestId);

        synchronized (listeners) {
            for (WeakReference<OnRequestFinishedListener> listener : new ArrayList<WeakReference<OnRequestFinishedListener>>(listeners)) {
                OnRequestFinishedListener l = listener.get();
                // Collected listeners are skipped here but stay in the list.
                if (l != null) {
                    l.onRequestFinished(requestId, resultCode, resultData);
                }
            }
        }
    }

}
