/*
 * Downloads the user's portfolio in the background, rewrites the widget's database tables, then
 * tells WidgetProvider how it went. onHandleIntent fetches the portfolio service through
 * RestfulClientManager and parses the reply into an Account. It then replaces every stored mover
 * and the account totals, and moves the saved mover index back to 0 if it no longer fits the new
 * list. Whatever the outcome, it broadcasts success or error to WidgetProvider along with the
 * widget ids it was started with.
 */
package com.rallerel.rallerel.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.galleren.library.utils.TypeConverter;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.json.AccountJsonFactory;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.restfulclient.NetworkConnection;
import com.rallerel.rallerel.library.restfulclient.RestClientException;
import com.rallerel.rallerel.library.restfulclient.RestfulClientManager;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;

public class WidgetUpdateService extends IntentService {

    public WidgetUpdateService() {
        // The name labels the worker thread IntentService creates.
        super("WidgetUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set only after every step, database writes included, has finished, so any caught
        // exception leads to the error broadcast.
        boolean downloadSucceded = false;
        try {
            RestfulClientManager rcm = RestfulClientManager.getSharedInstance();

            Bundle parameters = ServiceParameterWrapper.getParametersForOverviewData(true);

            NetworkConnection.NetworkConnectionResult result =
                    (NetworkConnection.NetworkConnectionResult) rcm
                            .getServiceResult(ServerConstants.URL_SERVICE_PORTFOLIO,
                                    TypeConverter.getHashMapFromBundle(parameters));


            Account account = AccountJsonFactory.parse(result.wsResponse);

            WidgetDataSource widgetSource = new WidgetDataSource(this.getApplicationContext());
            widgetSource.open();
            // The finally closes the database even when a write throws; the exception then still
            // reaches the matching catch below.
            try {
                // Old rows are cleared first, so the tables hold only this download's movers and
                // totals.
                widgetSource.deleteAllMovers();
                widgetSource.deleteAccountData();

                ArrayList<StockPortfolio> newMovers = account.getMovers();
                for (StockPortfolio stock : newMovers) {
                    widgetSource.insertMover(stock);
                }

                // Fewer movers than before send the widget back to the first one.
                if (SharedPreferencesWrapper.getLastWidgetMoverIndex() >= newMovers.size()) {
                    // With a saved index of 5 and 3 new movers, 5 >= 3 resets it to 0; a saved
                    // index of 2 is kept.
                    SharedPreferencesWrapper.setLastWidgetMoverIndex(0);
                }

                widgetSource.insertAccountData(account.getTotalBalance(), account.getTodaysChange());
            } finally {
                widgetSource.close();
            }

            downloadSucceded = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (RestClientException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read without a null check, so whoever starts the service must supply an extras bundle.
        int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        Intent updateIntent = new Intent(getApplicationContext(), WidgetProvider.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        if (downloadSucceded) {
            updateIntent.setAction(WidgetProvider.WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_SUCCESS);
        } else {
            updateIntent.setAction(WidgetProvider.WIDGET_ACTION_DATA_DOWNLOAD_FINISHED_WITH_ERROR);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent with the same
        // action gets its ids extra replaced.
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pendingUpdateIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
