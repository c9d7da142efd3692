/*
 * Shows a four-step progress screen while a brokerage account is imported, by polling a
 * sync-status request until the server reports it processed or failed. onCreate reads the
 * brokerage and the sign-in result from the intent extras, builds the views and sends the first
 * status check. Each reply reaches mOnRequestFinishedListener, which passes it to
 * processSyncStatusResponse. That method either runs the MFA question or message dialogs, advances
 * the progress indicators and schedules the next poll through startSyncStatusWithTimer, or ends
 * the flow in the done or failed state. The retry counter, the last reported step, the pending
 * request id and the error flag are shared across these calls, and the error flag decides what the
 * left button does.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.library.model.BrokerageSyncStatus;
import com.rallerel.rallerel.library.model.SigInToBrokerageSucceed;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.views.BuildPortfolioDownloadIndicator;
import com.rallerel.rallerel.utils.ImageManager;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BuildingPortfolioActivity extends RalleRelActionBarActivity {

    /**
     * Last step name from a non-final status reply (connecting, finding, downloading or
     * analyzing). checkSyncStatusMaxRetryIsReached reads it to mark that step's indicator as
     * failed.
     */
    private String mLatestSyncStatus;


    private ScrollView mContentScrollView;

    private BuildPortfolioDownloadIndicator mSecureConnectionProgressIndicator;
    private BuildPortfolioDownloadIndicator mFindingAccountsProgressIndicator;
    private BuildPortfolioDownloadIndicator mDownloadingTransactionHistoryIndicator;
    private BuildPortfolioDownloadIndicator mGeneratingAdvAndAnalysisIndicator;

    private TextView mHaveMoreThanAccountTextView;
    private TextView mHavingAnIssueTextView;

    private SigInToBrokerageSucceed mSignInToBrokerageSucceedObj;
    private Brokerage mCurrentBrokerage;

    private ImageManager mImageManager;

    private Button mActionLeft;
    private Button mActionRight;

    /**
     * Counts failed replies and missing connections. It is set to 0 only in onCreate and is never
     * reset after a successful reply.
     */
    private int mCheckSyncStatusRetryCounter;
    private String mSourceID;

    private View mBrokerageHeaderNameAndLogo;
    private TextView mBrokerageNameTextView;
    private ImageView mLogoImageView;

    /**
     * Built on the first status check and reused for every later one, so later calls keep the
     * source ID from that first call.
     */
    private Bundle mCheckSyncStatusParamters;
    private RestfulServiceHelper mServiceHelper;
    /**
     * Id of the last status request sent. The listener ignores every other request id, including
     * the MFA response request.
     */
    private int mCheckSyncRequestStatusId;

    /**
     * Set by switchGUIAndActionsToFailed. Once set, the left button opens the support page instead
     * of going home.
     */
    private boolean isErrorHappened;

    private Timer mSyncStatusTimer;
    /**
     * Set in onDestroy so that late callbacks and timers stop scheduling new polls.
     */
    private boolean mIsDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buildingportfolio);

        // Locks the screen to the orientation that is current at creation, either landscape or
        // portrait. onDestroy releases the lock back to sensor rotation.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Both extras are optional. Without the "sitbs" extra no polling starts, and the screen
        // only shows its initial views.
        if (getIntent().getExtras() != null) {
            mCurrentBrokerage = (Brokerage) getIntent().getExtras().get("brokerageObj");
            mSignInToBrokerageSucceedObj = (SigInToBrokerageSucceed) getIntent().getExtras().get("sitbs");
        }

        mImageManager = new ImageManager(this, R.drawable.brokerage_logo_placeholder, true);

        initializeViews();

        setUpViews();

        // The first check is sent directly, with no 1 s delay, and the first indicator starts its
        // automatic progress right away.
        if (mSignInToBrokerageSucceedObj!=null) {
            mCheckSyncStatusRetryCounter =0;
            mSourceID = mSignInToBrokerageSucceedObj.getSourceID();
            startCheckSyncStatus(mSourceID);
           mSecureConnectionProgressIndicator.updateProgressAutomatically(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the timer is cancelled, so a reply that arrives during teardown is dropped by
        // the listener and by startSyncStatusWithTimer.
        mIsDestroyed = true;
        if (mSyncStatusTimer != null) {
            mSyncStatusTimer.cancel();
        }

        //enable automatic screen rotate when leaves activity to another
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    }

    // back key is swallowed while the portfolio is being built
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has no cases, so every item, including the home-as-up arrow enabled in
        // setUpViews, goes to the superclass.
        switch (item.getItemId()) {

        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mBrokerageHeaderNameAndLogo = findViewById(R.id.buildportfolio_brokerage_logo_name_header);
        // The logo and name views are looked up only when the header is in the layout. Otherwise
        // they stay null and the null checks further down skip them.
        if (mBrokerageHeaderNameAndLogo != null) {
            mLogoImageView = (ImageView) findViewById(R.id.view_header_brokerage_brokerage_logo_imageview);
            mBrokerageNameTextView = (TextView) findViewById(R.id.view_header_brokerage_brokeragename_textview);
        }
        if (mLogoImageView != null && mCurrentBrokerage != null) {
            // Tags the image view with the graphic's URL before loading it, the same way
            // setUpViews does.
            mLogoImageView.setTag(mCurrentBrokerage.getGraphic());
            mImageManager.displayImage(mCurrentBrokerage.getGraphic(), this, mLogoImageView, true);
        }

        mActionLeft=(Button)findViewById(R.id.buildportfolio_action_left_button);
        mActionRight=(Button)findViewById(R.id.buildportfolio_action_right_button);

        mHaveMoreThanAccountTextView = (TextView)findViewById(R.id.buildportfolio_have_more_then_account_textview);
        mHavingAnIssueTextView = (TextView)findViewById(R.id.buildportfolio_error_occured_textview);

        mSecureConnectionProgressIndicator = (BuildPortfolioDownloadIndicator)findViewById(R.id.buildportfolio_build_secureconnection);
        mFindingAccountsProgressIndicator = (BuildPortfolioDownloadIndicator)findViewById(R.id.buildportfolio_finding_accounts);
        mDownloadingTransactionHistoryIndicator = (BuildPortfolioDownloadIndicator)findViewById(R.id.buildportfolio_downloading_transaction_history);
        mGeneratingAdvAndAnalysisIndicator = (BuildPortfolioDownloadIndicator)findViewById(R.id.buildportfolio_generating_adivce_and_analytics);

        mContentScrollView = (ScrollView)findViewById(R.id.buildportfolio_scrollview);
    }

    private void setUpViews() {
        // The action bar calls run only on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (mBrokerageNameTextView != null && mCurrentBrokerage != null) {
            mBrokerageNameTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mBrokerageNameTextView.setText(mCurrentBrokerage.getName());
        }
        if (mLogoImageView != null && mCurrentBrokerage != null) {
            mLogoImageView.setTag(mCurrentBrokerage.getGraphic());
            mImageManager.displayImage(mCurrentBrokerage.getGraphic(), this, mLogoImageView, true);
        }

        if (mActionLeft!=null) {
            mActionLeft.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mActionLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLeftActionButton();
                }
            });
        }

        if (mActionRight!=null) {
            mActionRight.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mActionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRightActionButton();
                }
            });

        }

        if (mHaveMoreThanAccountTextView!=null) {
            mHaveMoreThanAccountTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        }

        if (mHavingAnIssueTextView!=null) {
            mHavingAnIssueTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        }
    }

    /**
     * Runs from the left button, whose meaning depends on isErrorHappened.
     */
    private void handleLeftActionButton() {
        // Marks that data should be downloaded and clears the cached portfolios in the shared
        // in-memory store, on both branches.
        NonPersistentApplicationStore.requestDataDownload = true;
        NonPersistentApplicationStore.myPortfolios = null;
        if (isErrorHappened) {
            NavigationHelper.openWebPageWithUrl(this, ServerConstants.URL_SUPPORT_PAGE, "Support");
        } else {
            Intent startIntent = new Intent(this, HomeActivity.class);
            startIntent.putExtra("ByPassPIN", true);
            // CLEAR_TOP removes any activities above an existing HomeActivity, and the ByPassPIN
            // extra is handed to HomeActivity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startIntent);
        }
    }

    /**
     * Runs from the right button. It clears the cached portfolios and closes this screen,
     * returning to the previous activity, then posts an analytics event if the analytics manager
     * exists.
     */
    private void handleRightActionButton() {
        NonPersistentApplicationStore.myPortfolios = null;
        finish();
        if (FlurryManager.getSharedInstance()!=null) {
            FlurryManager.getSharedInstance().postEvent("choosesToAddAnotherBrokerage");
        }

    }

    /**
     * Moves the screen into the failed state. The left button becomes contact support, the right
     * button becomes add a different account, and the issue text replaces the multiple-accounts
     * text.
     */
    private void switchGUIAndActionsToFailed() {
        isErrorHappened = true;
        if (mActionLeft!=null) {
            mActionLeft.setText(R.string.contact_support);
        }
        if (mActionRight!=null) {
            mActionRight.setText(R.string.add_a_different_account);
        }
        if (mHaveMoreThanAccountTextView!=null) {
            mHaveMoreThanAccountTextView.setVisibility(View.GONE);
        }
        if (mHavingAnIssueTextView!=null) {
            mHavingAnIssueTextView.setVisibility(View.VISIBLE);
        }
        enableActionButtonsAndScrollToBottom();
    }

    /**
     * Shows the server's MFA message in a dialog that can be cancelled. The cancel listener is the
     * only thing in this method that resumes polling, and it fires on the back key or a touch
     * outside the dialog.
     */
    private void handleMFAMessageIfHaveAny(final BrokerageSyncStatus bss) {

        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_simple_text_with_chart, null);

        TextView mfaQuestionTv = (TextView) dialogView.findViewById(R.id.dialog_simple_text_message1);
        mfaQuestionTv.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mfaQuestionTv.setText(bss.getMFAMessage());

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                startSyncStatusWithTimer(bss.getSourceId());

            }
        });
        dialog.show();
    }

    /**
     * Returns true when at least one MFA question exists, after opening the first question dialog
     * at index 0. On false the caller goes on with normal polling.
     */
    private boolean handleMFAQuestions(final BrokerageSyncStatus bss) {
        boolean processingQuestions = false;
        if (bss.getMFAQuestionsArray().size()>0) {
            int index = 0;
            processMFAQuestions(index, bss);
            processingQuestions=true;
        }
        return processingQuestions;
    }

    /**
     * Walks through the questions one dialog at a time. Each submit calls this again with index+1.
     * With 2 questions: index 0 shows a dialog, submit goes to index 1, and submit goes to index
     * 2, which equals the size, so the answers are sent.
     */
    private void processMFAQuestions(final int index, final BrokerageSyncStatus bss) {
        if (index<bss.getMFAQuestionsArray().size()) {
            showMFAQuestionDialog(index, bss);
        } else {
            // The response request's id is not stored, so its reply never reaches
            // processSyncStatusResponse, and polling resumes only through the delayed restart
            // below.
            launchSendMFAResponse(bss);
            updateProgressState(bss, false, false);
            // The Handler is bound to the calling thread's Looper. Here that is the UI thread,
            // because this branch is reached from a dialog button click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSyncStatusWithTimer(bss.getSourceId());
                }
            }, 2000); // 2 s for MFA messages
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons can close it. Each button either
     * goes on with the question chain or resumes polling.
     */
    private void showMFAQuestionDialog(final int index, final BrokerageSyncStatus bss) {
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_mfa_question, null);

        TextView mfaQuestionTv = (TextView)dialogView.findViewById(R.id.dialog_mfa_question_textview);
        mfaQuestionTv.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mfaQuestionTv.setText(bss.getMFAQuestionsArray().get(index).getQuestion());

        final EditText userResponseEditText = (EditText)dialogView.findViewById(R.id.dialog_mfa_answer_edittext);
        userResponseEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        Button cancelButton =  (Button)dialogView.findViewById(R.id.dialog_mfa_button_negative);
        cancelButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //just quit the requesting user response
                startSyncStatusWithTimer(bss.getSourceId());
                dialog.dismiss();
            }
        });

        Button submitButton =  (Button)dialogView.findViewById(R.id.dialog_mfa_button_positive);
        submitButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // store the answer and move on to the next question
                bss.getMFAQuestionsArray().get(index).setUserResponse(userResponseEditText.getText().toString());
                processMFAQuestions(index+1, bss);
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Scrolls so that the vertical middle of the given section is at the top of the scroll view.
     * For bottom 800 and height 200 the target is 700, and no scroll starts when the view is
     * already there.
     */
    private void scrollToY(View progressSection) {
        if (mContentScrollView!=null && progressSection!=null) {
            int lastScrollY=mContentScrollView.getScrollY();
            int scrollTo=progressSection.getBottom()-progressSection.getHeight()/2;
            if (scrollTo!=lastScrollY) {
                mContentScrollView.smoothScrollTo(0, progressSection.getBottom()-progressSection.getHeight()/2);
            }
        }

    }
    
    /**
     * Maps one status reply onto the four indicators. Each later step first fills every earlier
     * indicator and scrolls to its own. "downloading", for example, fills the connection and
     * finding indicators, then animates or fails the download indicator.
     */
    private void updateProgressState(BrokerageSyncStatus bss, boolean syncIsFailed, boolean syncIsDone) {

        LogHelper.simpleLog("---CheckSyncStatus update progress state current syncStatus: " + bss.getCurrentSyncStatus() + " syncIsFailed: " + syncIsFailed + " syncIsDone: " + syncIsDone);

        // A done reply fills all four indicators at once and leaves mLatestSyncStatus unchanged.
        if (syncIsDone) {

            LogHelper.simpleLog("---CheckSyncStatus update progress state sync is done");

            // hurray we are done
            finishAllProgressAtOnce(bss);
        } else {
            mLatestSyncStatus = bss.getCurrentSyncStatus();
            // Status names are matched without regard to case. Any other name leaves every
            // indicator as it was, but it is still stored in mLatestSyncStatus.
            if ("connecting".equalsIgnoreCase(mLatestSyncStatus)) {
                if (syncIsFailed) {
                    mSecureConnectionProgressIndicator.downloadIsFailed();
                    if (FlurryManager.getSharedInstance()!=null) {
                        FlurryManager.getSharedInstance().postEvent("connectToBrokerageFailed");
                    }
                } else {
                    mSecureConnectionProgressIndicator.updateProgressAutomatically(false);
                }

            } else if ("finding".equalsIgnoreCase(mLatestSyncStatus)) {
                finishSecureConnectionProgress(bss);
                scrollToY(mFindingAccountsProgressIndicator);
                if (syncIsFailed) {
                    mFindingAccountsProgressIndicator.downloadIsFailed();
                    if (FlurryManager.getSharedInstance()!=null) {
                        FlurryManager.getSharedInstance().postEvent("connectToBrokerageFailed");
                    }
                } else {
                    mFindingAccountsProgressIndicator.updateProgressAutomatically(false);
                }

            } else if ("downloading".equalsIgnoreCase(mLatestSyncStatus)) {
                finishSecureConnectionProgress(bss);
                finishFindingAccountsProgress(bss);
                scrollToY(mDownloadingTransactionHistoryIndicator);
                if (syncIsFailed) {
                    mDownloadingTransactionHistoryIndicator.downloadIsFailed();
                    if (FlurryManager.getSharedInstance()!=null) {
                        FlurryManager.getSharedInstance().postEvent("connectToBrokerageFailed");
                    }
                } else {
                    mDownloadingTransactionHistoryIndicator.updateProgressAutomatically(false);
                }

            } else if ("analyzing".equalsIgnoreCase(mLatestSyncStatus)) {
                finishSecureConnectionProgress(bss);
                finishFindingAccountsProgress(bss);
                finishDownloadingProgress(bss);
                scrollToY(mGeneratingAdvAndAnalysisIndicator);
                // At this step the analytics event is posted on success, not on failure, unlike
                // the three earlier steps.
                if (syncIsFailed) {
                    mGeneratingAdvAndAnalysisIndicator.downloadIsFailed();
                } else {
                    mGeneratingAdvAndAnalysisIndicator.updateProgressAutomatically(false);
                    if (FlurryManager.getSharedInstance()!=null) {
                        FlurryManager.getSharedInstance().postEvent("connectedToBrokerage");
                    }
                }
            }
        }
    }

    /**
     * Sets the step's history message as the subtitle, when a status is given, and fills the bar
     * to its maximum. The three methods below do the same for the other steps.
     */
    private void finishSecureConnectionProgress(BrokerageSyncStatus bss) {
        if (mSecureConnectionProgressIndicator!=null) {
            if (bss!=null) {
                mSecureConnectionProgressIndicator.setSubTitle(bss.getConnectingHistoryMesssage());
            }
            mSecureConnectionProgressIndicator.setProgress(mSecureConnectionProgressIndicator.getMaxProgress());
        }
    }
    private void finishFindingAccountsProgress(BrokerageSyncStatus bss) {
        if (mFindingAccountsProgressIndicator!=null) {
            if (bss!=null) {
                mFindingAccountsProgressIndicator.setSubTitle(bss.getFindingHistoryMessage());
            }
            mFindingAccountsProgressIndicator.setProgress(mFindingAccountsProgressIndicator.getMaxProgress());
        }
    }

    private void finishDownloadingProgress(BrokerageSyncStatus bss) {
        if (mDownloadingTransactionHistoryIndicator!=null) {
            if (bss!=null) {
                mDownloadingTransactionHistoryIndicator.setSubTitle(bss.getDownloadingHistoryMessage());
            }
            mDownloadingTransactionHistoryIndicator.setProgress(mDownloadingTransactionHistoryIndicator.getMaxProgress());
        }
    }

    private void finishGeneratingAdv(BrokerageSyncStatus bss) {
        if (mGeneratingAdvAndAnalysisIndicator!=null) {
            if (bss!=null) {
                mGeneratingAdvAndAnalysisIndicator.setSubTitle(bss.getAnalyzingHistoryMessage());
            }
            mGeneratingAdvAndAnalysisIndicator.setProgress(mGeneratingAdvAndAnalysisIndicator.getMaxProgress());
        }
    }

    /**
     * Used when the overall state is processed. Every indicator gets its own history message and
     * full progress.
     */
    private void finishAllProgressAtOnce(BrokerageSyncStatus bss) {
        finishSecureConnectionProgress(bss);
        finishFindingAccountsProgress(bss);
        finishDownloadingProgress(bss);
        finishGeneratingAdv(bss);
    }

    /**
     * Makes both buttons usable. It is reached in the done and failed states, and it reads
     * mContentScrollView without a null check.
     */
    private void enableActionButtonsAndScrollToBottom() {
        if (mActionLeft!=null) {
            mActionLeft.setEnabled(true);
        }
        if (mActionRight!=null) {
            mActionRight.setEnabled(true);
        }
        // scroll to bottom so that we can see more menu
        mContentScrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Marks the last reported step as failed. If no step has been reported yet (mLatestSyncStatus
     * is null), no indicator changes, but the screen still switches to the failed state.
     */
    private void checkSyncStatusMaxRetryIsReached() {
        if ("connecting".equalsIgnoreCase(mLatestSyncStatus)) {
            mSecureConnectionProgressIndicator.downloadIsFailed();
        } else if ("finding".equalsIgnoreCase(mLatestSyncStatus)) {
            mFindingAccountsProgressIndicator.downloadIsFailed();
        } else if ("downloading".equalsIgnoreCase(mLatestSyncStatus)) {
            mDownloadingTransactionHistoryIndicator.downloadIsFailed();
        } else if ("analyzing".equalsIgnoreCase(mLatestSyncStatus)) {
            mGeneratingAdvAndAnalysisIndicator.downloadIsFailed();
        }

        switchGUIAndActionsToFailed();
    }

    /**
     * Polls again after 1 s on a new Timer thread while fewer than 10 failures have been counted.
     * The counter is set to 0 only in onCreate and is raised only on failed replies and missing
     * connections, so the limit
     * counts every failure on this screen, not just consecutive ones. Once it is reached, the last
     * reported step is shown as failed.
     */
    private void startSyncStatusWithTimer(final String sourceId) {
        // after 10 retries, stop the timer

        if (mIsDestroyed) {
            return;
        }
        // Cancelling the earlier Timer leaves at most one poll pending, even when two paths
        // reschedule close together.
        if (mCheckSyncStatusRetryCounter<10) {
            if (mSyncStatusTimer != null) {
                mSyncStatusTimer.cancel();
            }
            mSyncStatusTimer = new Timer();
            mSyncStatusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // do network call
                    LogHelper.simpleLog("--BuildingPortfolioStartSyncStatusWithTimer");
                    // Runs on the Timer's own background thread, not on the UI thread.
                    startCheckSyncStatus(sourceId);
                }
            }, 1000);
        } else {
            // still failed even we retry, handle the UI accordingly
            checkSyncStatusMaxRetryIsReached();
        }
    }

    /**
     * Creates the helper once and registers the listener once, so each reply is delivered a single
     * time.
     */
    private void initializeServiceHelperIfNeeded() {
        if (mServiceHelper==null) {
            mServiceHelper = RestfulServiceHelper.from(getApplicationContext());
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    private void startCheckSyncStatus(String SourceID) {
        initializeServiceHelperIfNeeded();

        if (mCheckSyncStatusParamters==null) {
            mCheckSyncStatusParamters = ServiceParameterWrapper.getParametersForSyncStatus(SourceID);
        }
        // The worker type is written again on each call, so the cached bundle always asks for a
        // status check.
        mCheckSyncStatusParamters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHECK_SYNC_STATUS);

        LogHelper.simpleLog("---startCheckSyncStatus: SourceID: " + SourceID + " bundle: " + mCheckSyncStatusParamters.toString());

        try {
            // The returned id replaces the previous one, so only the latest check's reply passes
            // the listener's filter.
            mCheckSyncRequestStatusId = mServiceHelper.launchRequest(mCheckSyncStatusParamters);
        } catch (final NoInternetConnectionException e) {
            // This method can run on the Timer thread, so the toast and the rescheduling are
            // posted to the UI thread. A missing connection counts as a failure and retries with
            // mSourceID.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastHelper.showLongToast(getApplicationContext(), e.getMessage());
                    mCheckSyncStatusRetryCounter++;
                    startSyncStatusWithTimer(mSourceID);
                }
            });
        }
    }

    /**
     * Sends the stored answers for every MFA question together with the source ID.
     */
    private void launchSendMFAResponse(BrokerageSyncStatus bss) {
        initializeServiceHelperIfNeeded();

        Bundle parameters = ServiceParameterWrapper.getParametersForMFAQuestionsResponse(bss.getSourceId(), bss.getMFAQuestionsArray());
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_MFA_QUESTIONS_RESPONSE);

        try {
            mServiceHelper.launchRequest(parameters);
        } catch (NoInternetConnectionException e) {
            // If there is no connection, the answers are not sent and nothing is counted as a
            // failure. The delayed poll in processMFAQuestions still runs.
            e.printStackTrace();
        }

    }

    /**
     * A null status, or an overall state other than processing, new, processed or failed, does
     * nothing. No further poll is scheduled in those cases.
     */
    private void processSyncStatusResponse(BrokerageSyncStatus bss) {
        if (bss!=null) {
            LogHelper.simpleLog("---CheckSyncStatus process sync status bss not null");
            String status = bss.getSyncOverallState();
            LogHelper.simpleLog("---CheckSyncStatus process sync status bss status is " + status);
            if ("processing".equalsIgnoreCase(status) || "new".equalsIgnoreCase(status)) {

                // handle questions or not
                boolean haveQuestion = handleMFAQuestions(bss);

                LogHelper.simpleLog("FUCKING MFA MESSAGE: <"+bss.getMFAMessage()+">");

                // A message counts only when it is non-null, not empty, and not the literal text
                // "null" in any case.
                boolean haveMessage = (null != bss.getMFAMessage()) && (bss.getMFAMessage().length() > 0) && (! "null".equalsIgnoreCase(bss.getMFAMessage()));

                // When both questions and a message exist, both dialogs are shown, and each has
                // its own way of resuming polling.
                if (haveMessage) {
                    handleMFAMessageIfHaveAny(bss);
                }

                // update progress if it is not MFA
                if (!haveQuestion && !haveMessage) {
                    updateProgressState(bss, false, false);

                    startSyncStatusWithTimer(bss.getSourceId());
                }

            } else if ("processed".equalsIgnoreCase(status)) {
                // Done state: the done flag fills every indicator, and no further poll is
                // scheduled.
                updateProgressState(bss, false, true);
                enableActionButtonsAndScrollToBottom();
            } else if ("failed".equalsIgnoreCase(status)) {
                // Marks the last reported step as failed, then switches the buttons and texts to
                // the failed state.
                updateProgressState(bss, true, false);
                switchGUIAndActionsToFailed();
            }
        }
    }

    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {

        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle bundle) {
            // Replies for other requests, or replies that arrive after onDestroy, are ignored.
            if (requestId==mCheckSyncRequestStatusId && !mIsDestroyed) {
                LogHelper.simpleLog("---CheckSyncStatus result code " + resultCode);

                // Success needs both the outer result code and the inner code in the bundle to be
                // 0. Any other value counts as a failure and is retried through the 10-failure
                // limit.
                if (0 == resultCode) {
                    if (0 == bundle.getInt("com.rallerel.rallerel.library.extra_result_code")) {

                        LogHelper.simpleLog("---CheckSyncStatus result code ok");
                        // A successful reply does not reset mCheckSyncStatusRetryCounter.
                        BrokerageSyncStatus bss = (BrokerageSyncStatus) bundle.get("com.rallerel.rallerel.library.extra_result_data");

                        processSyncStatusResponse(bss);
                    } else {
                        mCheckSyncStatusRetryCounter++;
                        startSyncStatusWithTimer(mSourceID);
                    }
                } else {
                    mCheckSyncStatusRetryCounter++;
                    startSyncStatusWithTimer(mSourceID);
                }

            }
        }
    };
}
