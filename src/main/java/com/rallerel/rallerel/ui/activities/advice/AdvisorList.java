package com.rallerel.rallerel.ui.activities.advice;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.AdvisorListAdapter;
import com.rallerel.rallerel.library.constants.IntentExtraConstants;
import com.rallerel.rallerel.library.model.advice.AdvisorStatusDataObject;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.DialogHelper;

/**
 * The advisors for the answers to the advisor questions (AdvisorQuestion4 opens it). It searches
 * them with the shared advisor data while showing the wait message, then lists them through
 * AdvisorListAdapter (an advisor opens AdvisorDetails, its button ScheduleConsultation). A zip code
 * the server does not recognize, or a search that finds nobody, is said instead. The answer is kept
 * in the saved state under INTENT_EXTRA_ADVISOR_RESPONSE, so a recreated screen does not search
 * again.
 */
public class AdvisorList extends RalleRelActionBarActivity {

    private View mLoadingLayout, mListLayout, mNoAdvisorLayout, mProgressBar;
    private TextView mLoadingText, mWrongZipText;
    private ListView mAdvisorListView;

    private RestfulServiceHelper mGetAdvisorsService;
    private int mGetAdvisorsRequestId;
    private AdvisorStatusDataObject mAdvisorResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisor_loading);

        initViews();
        if (savedInstanceState != null) {
            mAdvisorResponse = savedInstanceState.getParcelable(IntentExtraConstants.INTENT_EXTRA_ADVISOR_RESPONSE);
        }
        if (mAdvisorResponse == null) {
            getAdvisors();
        } else {
            showAdvisors();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(IntentExtraConstants.INTENT_EXTRA_ADVISOR_RESPONSE, mAdvisorResponse);
    }

    @Override
    public void onDestroy() {
        if (mGetAdvisorsService != null) {
            mGetAdvisorsService.removeOnRequestFinishedListener(gettingAdvisors);
        }
        super.onDestroy();
    }

    private void initViews() {
        mLoadingLayout = findViewById(R.id.advisor_loading_linearlayout);
        mLoadingText = (TextView) findViewById(R.id.advisor_loading_textview);
        mWrongZipText = (TextView) findViewById(R.id.advisor_wrong_zip_textview);
        mProgressBar = findViewById(R.id.advisor_loading_progressbar);
        mListLayout = findViewById(R.id.advisor_list_linearlayout);
        mAdvisorListView = (ListView) findViewById(R.id.advisor_listview);
        mNoAdvisorLayout = findViewById(R.id.advisor_noadvisor_linearlayout);

        mLoadingText.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        mWrongZipText.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView) findViewById(R.id.advisor_header_1)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView) findViewById(R.id.advisor_header_2)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        ((TextView) findViewById(R.id.advisor_cant_find_advisor)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
    }

    private void getAdvisors() {
        if (mGetAdvisorsService == null) {
            mGetAdvisorsService = RestfulServiceHelper.from(getApplicationContext());
            mGetAdvisorsService.addOnRequestFinishedListener(gettingAdvisors);
        }
        // The questions wrote the problem and the zip code into the shared advisor data.
        Bundle parameters = ServiceParameterWrapper
                .getParametersForSendAdvisorDetails(NonPersistentApplicationStore.currentAdvisorDataObject);
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ARVISOR_DETAILS);
        try {
            mGetAdvisorsRequestId = mGetAdvisorsService.launchRequest(parameters);
        } catch (NoInternetConnectionException e) {
            // Back to the zip code question, from where the user can try again.
            ToastHelper.showLongToast(this, e.getMessage());
            finish();
        }
    }

    /**
     * The advisors when there are some; otherwise the wrong-zip message when the server did not
     * recognize the zip code, and the no-advisor message when it did.
     */
    private void showAdvisors() {
        mLoadingText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        if (mAdvisorResponse.getmAdvisorsData() != null && mAdvisorResponse.getmAdvisorsData().size() > 0) {
            mLoadingLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
            mAdvisorListView.setAdapter(new AdvisorListAdapter(this, mAdvisorResponse.getmAdvisorsData()));
        } else if (!mAdvisorResponse.isValidZipCode()) {
            mWrongZipText.setVisibility(View.VISIBLE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mNoAdvisorLayout.setVisibility(View.VISIBLE);
        }
    }

    private RestfulServiceHelper.OnRequestFinishedListener gettingAdvisors = new RestfulServiceHelper.OnRequestFinishedListener() {

        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            if (requestId == mGetAdvisorsRequestId) {
                AdvisorStatusDataObject response = resultCode == 0 ? (AdvisorStatusDataObject) resultData
                        .getParcelable("com.rallerel.rallerel.library.extra_result_data") : null;
                if (response != null) {
                    mAdvisorResponse = response;
                    showAdvisors();
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    DialogHelper.showCustomWarningDialog(AdvisorList.this,
                            "Sorry, but the data returned by the server is invalid! If the problem persists, contact us!");
                }
            }
        }
    };

    /**
     * Up/home closes the screen and consumes the event. Other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }
}
