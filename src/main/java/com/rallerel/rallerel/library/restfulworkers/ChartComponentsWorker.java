/*
 * Fetches chart markup text from a URL supplied by the caller and returns it without parsing.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Worker to download the Chart CSS, HTML, and Javascript for viewing.
 */
public class ChartComponentsWorker extends BaseWorker {

    /**
     * The URL is read from the "chart_css_html_js_download" entry of params rather than from a
     * service constant, and no parameter map is sent with the request.
     */
    public static Bundle start(Bundle params) throws IllegalStateException, IOException, URISyntaxException, RestClientException {
        Object responseData = RestfulClientManager.getSharedInstance().getServiceResult(params.getString("chart_css_html_js_download"));
        // This Bundle does not go through BaseWorker and holds only the response text under the
        // result-data key. No result code is set, so reading it gives Bundle.getInt's default of
        // 0.
        Bundle bundleData = new Bundle();
        String chartHTMLResultToReturn=((NetworkConnection.NetworkConnectionResult)responseData).wsResponse;
        bundleData.putString("com.rallerel.rallerel.library.extra_result_data", chartHTMLResultToReturn);

        return bundleData;
    }
}
