/*
 * Turns a request Intent into a call to one REST worker and reports the outcome. onHandleIntent
 * reads an integer worker type and an optional parameters Bundle from the Intent extras. It picks
 * the worker whose start method matches that type and hands the worker's return value to
 * sendSuccess along with the same Intent. Any of five caught exception types thrown during the
 * call is mapped to a user-facing message, which sendRequestFailureWithMessage wraps in a Bundle
 * and passes to sendDataFailure. The success and failure reporting both come from
 * RestfulServiceWorker; this class only selects the worker and builds the error text.
 */
package com.rallerel.rallerel.library.restfulclient;

import android.content.Intent;
import android.os.Bundle;

import com.rallerel.rallerel.library.restfulworkers.AddManualPortfolioWorker;
import com.rallerel.rallerel.library.restfulworkers.AddToWatchlistWorker;
import com.rallerel.rallerel.library.restfulworkers.ChangeEmailWorker;
import com.rallerel.rallerel.library.restfulworkers.ChangePasswordWorker;
import com.rallerel.rallerel.library.restfulworkers.ChartComponentsWorker;
import com.rallerel.rallerel.library.restfulworkers.ChartDataWorker;
import com.rallerel.rallerel.library.restfulworkers.CheckBrokerageSyncStatusWorker;
import com.rallerel.rallerel.library.restfulworkers.CreateWatchlistWorker;
import com.rallerel.rallerel.library.restfulworkers.DeleteImportedBrokerageWorker;
import com.rallerel.rallerel.library.restfulworkers.DeleteManualPortfolioWorker;
import com.rallerel.rallerel.library.restfulworkers.DownloadImageChartWorker;
import com.rallerel.rallerel.library.restfulworkers.EditPortfolioWorker;
import com.rallerel.rallerel.library.restfulworkers.ForgotPasswordWorker;
import com.rallerel.rallerel.library.restfulworkers.GetBrokeragesWorker;
import com.rallerel.rallerel.library.restfulworkers.GetMyPortfoliosWorker;
import com.rallerel.rallerel.library.restfulworkers.LiveSearchWorker;
import com.rallerel.rallerel.library.restfulworkers.LoginToBrokerageWorker;
import com.rallerel.rallerel.library.restfulworkers.MFAResponseWorker;
import com.rallerel.rallerel.library.restfulworkers.MarkAsReadWorker;
import com.rallerel.rallerel.library.restfulworkers.NewsWorker;
import com.rallerel.rallerel.library.restfulworkers.NotificationsCurrentSettingsWorker;
import com.rallerel.rallerel.library.restfulworkers.NotificationsEditWorker;
import com.rallerel.rallerel.library.restfulworkers.OverviewDataWorker;
import com.rallerel.rallerel.library.restfulworkers.QuotesWorker;
import com.rallerel.rallerel.library.restfulworkers.SendAdvisorDetailsWorker;
import com.rallerel.rallerel.library.restfulworkers.SendAdvisorScheduleDetails;
import com.rallerel.rallerel.library.restfulworkers.SendContactDetailsWorker;
import com.rallerel.rallerel.library.restfulworkers.SendTrackingDataWorker;
import com.rallerel.rallerel.library.restfulworkers.SignInWorker;
import com.rallerel.rallerel.library.restfulworkers.SignUpWorker;
import com.rallerel.rallerel.library.restfulworkers.StockDataWorker;
import com.rallerel.rallerel.library.restfulworkers.SyncImportedBrokerageWorker;
import com.rallerel.rallerel.library.restfulworkers.UserInfoWorker;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;

import org.json.JSONException;

/**
 * Subclass of RestfulServiceWorker that supplies the per-request dispatch; it declares no fields
 * of its own, so each call to onHandleIntent works only from the Intent it receives.
 */
public class RestfulService extends RestfulServiceWorker {

    /**
     * The value 3 is passed unchanged to the RestfulServiceWorker constructor, where its meaning
     * is set.
     */
    public RestfulService() {
        super(3);
    }

    /**
     * Performs the actual requests processing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing worker-type extra yields -1; unless some constant equals -1, no case matches
        // and the method returns without calling sendSuccess or any failure method, so that Intent
        // gets no report at all.
        int workerType = intent.getIntExtra("com.galleren.examples.restful.workerType", -1);
        // Stays null when the extra is absent, and that null is passed straight to whichever
        // worker start method runs, so any worker that reads its parameters has to cope with a
        // null Bundle.
        Bundle parameters = null;
        if (intent.hasExtra("com.galleren.examples.restful.parameters")) {
            parameters = intent.getBundleExtra("com.galleren.examples.restful.parameters");
        }

        // Each worker call is nested inside sendSuccess, so a worker that throws never reaches
        // sendSuccess; control jumps to the matching catch below, and one failure report is sent
        // in place of the success.
        try {
            // Case labels must be distinct compile-time constants, so a new worker type needs a
            // value that does not collide with any already used here, including the literal 46.
            switch (workerType) {
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_USER_INFO:
                    sendSuccess(intent, UserInfoWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHANGE_PASSWORD:
                    sendSuccess(intent, ChangePasswordWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHANGE_EMAIL:
                    sendSuccess(intent, ChangeEmailWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SIGNIN:
                    sendSuccess(intent, SignInWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SIGNUP:
                    sendSuccess(intent, SignUpWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_FORGOT_PASSWORD:
                    sendSuccess(intent, ForgotPasswordWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LOGIN_BROKERAGE:
                    // The false flag is the only thing that sets this apart from
                    // EXTRA_SERVICE_HELPER_WORKER_TYPE_UPDATE_BROKERAGE, which calls the same worker with true.
                    sendSuccess(intent, LoginToBrokerageWorker.start(parameters, false));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_UPDATE_BROKERAGE:
                    // Re-authentication uses the same worker
                    sendSuccess(intent, LoginToBrokerageWorker.start(parameters, true));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_GET_BROKERAGES:
                    sendSuccess(intent, GetBrokeragesWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHECK_SYNC_STATUS:
                    sendSuccess(intent, CheckBrokerageSyncStatusWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SYBC_IMPORTED_BROKERAGE:
                    sendSuccess(intent, SyncImportedBrokerageWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_DELETE_IMPORTED_BROKERAGE:
                    sendSuccess(intent, DeleteImportedBrokerageWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ADD_MANUAL_PORTFOLIO:
                    sendSuccess(intent, AddManualPortfolioWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_DELETE_MANUAL_PORTFOLIO:
                    sendSuccess(intent, DeleteManualPortfolioWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_PORTFOLIO:
                    sendSuccess(intent, EditPortfolioWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_MY_PORTFOLIO:
                    sendSuccess(intent, GetMyPortfoliosWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CREATE_WATCHLIST:
                    sendSuccess(intent, CreateWatchlistWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ADD_TO_WATCHLIST:
                    sendSuccess(intent, AddToWatchlistWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_OVERVIEW_DATA:
                    sendSuccess(intent, OverviewDataWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_DOWNLOAD_IMAGE_CHARTS:
                    sendSuccess(intent, DownloadImageChartWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_DATA:
                    sendSuccess(intent, ChartDataWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_QUOTES:
                    sendSuccess(intent, QuotesWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_STOCK_DATA:
                    sendSuccess(intent, StockDataWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_NEWS:
                    sendSuccess(intent, NewsWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LIVE_SEARCH:
                    sendSuccess(intent, LiveSearchWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML:
                    sendSuccess(intent, ChartComponentsWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_NOTIFICATIONS:
                    sendSuccess(intent, NotificationsEditWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_COMM_PREF:
                    sendSuccess(intent, NotificationsCurrentSettingsWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_MARK_AS_READ:
                    sendSuccess(intent, MarkAsReadWorker.start(parameters));
                    break;
                // The literal 46 is matched directly rather than through a RestfulConstants name;
                // if any constant listed in this switch were also 46, the duplicate label would
                // stop compilation.
                case 46:
                    sendSuccess(intent, SendContactDetailsWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ADVISOR_SCHEDULE:
                    sendSuccess(intent, SendAdvisorScheduleDetails.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ARVISOR_DETAILS:
                    sendSuccess(intent, SendAdvisorDetailsWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_MFA_QUESTIONS_RESPONSE:
                    sendSuccess(intent, MFAResponseWorker.start(parameters));
                    break;
                case RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_SEND_TRACKING_DATA:
                    // As the last case this needs no break, but any case added after it must first
                    // put a break here, or a tracking request would fall through, run the next
                    // worker too and call sendSuccess twice.
                    sendSuccess(intent, SendTrackingDataWorker.start(parameters));
            }
        } catch (RestClientException e) {
            // Every catch prints the stack trace before reporting, so the log keeps the detail
            // that the short user message drops.
            e.printStackTrace();
            String errorMessage = e.getMessage();
            // The exception's own message becomes the user message when it has text; for example a
            // RestClientException with message "" fails the length check and gets the generic
            // text, as does one whose message is null.
            if (errorMessage == null || errorMessage.length() == 0) {
                errorMessage = "Oops! Something went wrong while processing your request.  Let us know at help@company.example.";
            }
            sendRequestFailureWithMessage(intent, errorMessage);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            sendRequestFailureWithMessage(intent, "There was an error processing your request. If the problem persists, contact us!");
        } catch (JSONException e) {
            e.printStackTrace();
            sendRequestFailureWithMessage(intent, "Sorry, but the data returned by the server is invalid! If the problem persists, contact us!");
        } catch (IOException e) {
            e.printStackTrace();
            // SocketTimeoutException is a subclass of IOException, so it lands in this block and
            // is told apart by instanceof to give a timeout-specific message; every other
            // IOException gets the general connection message.
            if (e instanceof SocketTimeoutException) {
                sendRequestFailureWithMessage(intent, "Connection timed out! The server is probably to busy, please try again after a few seconds.");
            } else {
                sendRequestFailureWithMessage(intent, "A problem occured while establishing a connection to the server. Please try again.");
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
            sendRequestFailureWithMessage(intent, "There was an error processing your request. If the problem persists, contact us!");
        }
    }

    /**
     * Reports a failed request with the specified error message.
     *
     * @param errorMessage the error message.
     * @param intent       the {@link android.content.Intent} received in {@link #onHandleIntent(android.content.Intent)}.
     */
    private void sendRequestFailureWithMessage(Intent intent, String errorMessage) {
        // The result Bundle carries only the error message under a single key, and the original
        // Intent is passed along with it just as in sendSuccess, so both outcomes are reported
        // against the same request.
        Bundle resultInfo = new Bundle();
        resultInfo.putString("com.galleren.examples.restful.errorMessage", errorMessage);
        sendDataFailure(intent, resultInfo);
    }
}
