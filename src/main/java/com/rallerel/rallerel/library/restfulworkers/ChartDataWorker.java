/*
 * Requests stock chart data from the portfolio service and wraps the parsed result in a Bundle.
 * The request parameters come from the caller's Bundle, and StockChartDataJsonFactory turns the
 * response text into the payload. That payload is placed in a locally built JsonResultObject so
 * that BaseWorker can package it the same way as the other workers' results.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.JsonResultObject;
import com.rallerel.rallerel.library.json.StockChartDataJsonFactory;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

/**
 * Worker to download and parse the data for a stock chart
 *
 */
public class ChartDataWorker extends BaseWorker {

    /**
     * Method to begin the worker to download and parse the stock chart data.
     */
    public static Bundle start(final Bundle params) throws JSONException, IllegalStateException, IOException, URISyntaxException, RestClientException {
        Object responseData= RestfulClientManager.getSharedInstance().getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO, TypeConverter.getHashMapFromBundle(params));

        JsonResultObject chartDataResultObj = new JsonResultObject();
        chartDataResultObj.setResponseData(StockChartDataJsonFactory.parse(((NetworkConnection.NetworkConnectionResult)responseData).wsResponse));
        // The code is fixed at 0 because the factory's output is used only as the payload. A
        // response that cannot be parsed ends the call with a JSONException instead of producing a
        // different code.
        chartDataResultObj.setResultCode(0);

        return getResultBundleFromJsonResult(chartDataResultObj);
    }

}
