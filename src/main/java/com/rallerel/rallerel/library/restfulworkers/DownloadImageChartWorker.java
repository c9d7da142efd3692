/*
 * Downloads a set of analytics chart images in one request and returns each one as decoded bytes
 * in a Bundle. start sends the caller's JSON string to the image-chart service and reads the reply
 * as a JSON object. For each of six chart keys it decodes the base64 string into a byte array and
 * stores it under the same key. decodeBase64 picks the decoder according to the device's platform
 * level.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.galleren.library.utils.Base64Coder;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadImageChartWorker extends BaseWorker {
    public static Bundle start(Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
        // The "json" entry of params is passed to getServiceResult as it is, instead of a
        // parameter map built from the Bundle.
        Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_ANALYTICS_IMAGE_CHARTS, params.getString("json"));
        // If the whole response is not a JSON object, this constructor throws a JSONException that
        // is not caught and reaches the caller.
        JSONObject jso = new JSONObject(((NetworkConnection.NetworkConnectionResult) responseData).wsResponse);
        Bundle returner = new Bundle();
        // Each chart is read in its own try block, so a missing key only leaves that one chart out
        // of the Bundle while the rest are still added. Callers must therefore check for each key
        // on its own.
        try {
            returner.putByteArray("nv.port.mobile.geographicDistributionChart", decodeBase64(jso.getString("nv.port.mobile.geographicDistributionChart")));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        try {
            returner.putByteArray("nv.port.mobile.assetAllocationsChart", decodeBase64(jso.getString("nv.port.mobile.assetAllocationsChart")));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        try {
            returner.putByteArray("nv.port.mobile.dividendsChart", decodeBase64(jso.getString("nv.port.mobile.dividendsChart")));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        try {
            returner.putByteArray("nv.port.mobile.riskChart", decodeBase64(jso.getString("nv.port.mobile.riskChart")));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        try {
            returner.putByteArray("nv.port.mobile.perfchart", decodeBase64(jso.getString("nv.port.mobile.perfchart")));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        try {
            returner.putByteArray("nv.port.mobile.accchart", decodeBase64(jso.getString("nv.port.mobile.accchart")));
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return returner;
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static byte[] decodeBase64(String stringToDecode) {
        // android.util.Base64 is not available below FROYO, so the bundled Base64Coder decodes on
        // those devices.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return Base64Coder.decode(stringToDecode);
        }
        // FROYO and above use the platform decoder
        return Base64.decode(stringToDecode, 0);
    }
}
