/*
 * Runs a live stock search: each edit in the search field launches a live-search request through a
 * RestfulServiceHelper. Results arriving at the shared finished-listener replace the list
 * adapter's items, and tapping a row hides the keyboard and opens TearsheetActivity with that
 * StockMarket. onCreate must run initializeDataComponents before setUpViewComponents, because the
 * adapter created there is the one attached to the ListView. The service helper is created lazily
 * on the first request, and onDestroy removes its listener so that no result reaches a destroyed
 * activity.
 */
package com.rallerel.rallerel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galleren.library.utils.DeviceInformationUtils;
import com.galleren.library.utils.ToastHelper;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.LiveSearchStockAdapter;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;

import java.util.ArrayList;

public class SearchActivity extends RalleRelActionBarActivity {

    /*
    * Views
    * */
    private EditText mSearchField;

    private ListView mSearchResultListView;

    /*
    * Data Members
    * */
    private ArrayList<Integer> mLiveSearchRequestIds;

    /**
     * Single holder of the rows on screen; handleLiveSearchRequestSuccess swaps its items and the
     * ListView redraws from it.
     */
    private LiveSearchStockAdapter mSearchResultAdapter;

    /*
    * Service
    * */
    private RestfulServiceHelper mServiceHelper;

    /*
    * Callbacks
    * */
    private AdapterView.OnItemClickListener mOnSearchResultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // close the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // The search field's window token is used because the keyboard was opened for that
            // field in initializeViewComponents.
            imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

            // The tapped row's StockMarket is passed whole as the "stockObj" extra, so the
            // tearsheet receives the object itself rather than an index or id.
            StockMarket stock = (StockMarket) mSearchResultAdapter.getItem(position);
            Intent tearsheetIntent = new Intent(SearchActivity.this, TearsheetActivity.class);
            tearsheetIntent.putExtra("stockObj", stock);
            startActivity(tearsheetIntent);
        }
    };

    /**
     * One listener serves every live-search request; the checks below decide which finished
     * requests may touch the list.
     */
    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {
        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            // A result is used only if listening is enabled, the id came from this screen's
            // launches, and resultCode is 0; a failed request is ignored and the list keeps its
            // previous rows.
            if (mEnableServiceRequestListener && mLiveSearchRequestIds.contains(requestId) && resultCode == 0) {
                handleLiveSearchRequestSuccess(resultData);
            }
        }
    };

    /***********************************************************************************************
     * RalleRelActionBarActivity overrides
     **********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Order matters: the adapter must exist before setUpViewComponents attaches it, and the
        // views must be found before listeners are set on them.
        initializeDataComponents();
        initializeViewComponents();
        setUpViewComponents();
    }

    @Override
    public void onDestroy() {
        // The helper is null if nothing was ever typed, since it is only created by the first
        // request.
        if (mServiceHelper != null) {
            mServiceHelper.removeOnRequestFinishedListener(mOnRequestFinishedListener);
            mServiceHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // close the keyboard
                if (mSearchField != null){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
                }

                // go to Home activity
                Intent intent = new Intent(SearchActivity.this, HomeActivity.class);
                // With CLEAR_TOP, if a HomeActivity is already in the back stack, it is brought
                // forward and the activities above it, this one included, are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /***********************************************************************************************
     * Member functions
     **********************************************************************************************/

    private void initializeDataComponents() {
        mLiveSearchRequestIds = new ArrayList<>();
        mSearchResultAdapter = new LiveSearchStockAdapter(this, new ArrayList<StockMarket>());
    }

    private void initializeViewComponents() {

        // getActionBar exists only from Honeycomb (API 11) on, so older devices skip the title and
        // up-button setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mSearchField = (EditText) findViewById(R.id.search_ticker_field);
        DeviceInformationUtils.forceOpenSoftKeyboardForView(mSearchField, this);
        mSearchResultListView = (ListView) findViewById(R.id.search_result_list);
    }

    private void setUpViewComponents() {

        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, deletions included, so typing "AB" sends "A" and then
                // "AB", and clearing the field sends an empty query.
                launchLiveSearchRequestForString(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchResultListView.setAdapter(mSearchResultAdapter);
        mSearchResultListView.setOnItemClickListener(mOnSearchResultClickListener);
    }

    private void initializeServiceHelperIfNeeded() {
        // Creates the helper once and registers the listener once, however many requests follow.
        if (mServiceHelper == null) {
            mServiceHelper = RestfulServiceHelper.from(getApplicationContext());
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    private void launchLiveSearchRequestForString(String queryString) {
        initializeServiceHelperIfNeeded();
        Bundle parameters = ServiceParameterWrapper.getParametersForLiveSearch(queryString);
        // The worker type tells the helper which worker should handle this parameter bundle.
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LIVE_SEARCH);
        try {
            // The id is recorded before any response can arrive, so the listener recognises it;
            // without a connection no id is added and a toast appears for each keystroke.
            mLiveSearchRequestIds.add(mServiceHelper.launchRequest(parameters));
        } catch (NoInternetConnectionException e) {
            ToastHelper.showLongToast(this, e.getMessage());
        }
    }

    private void handleLiveSearchRequestSuccess(Bundle resultData) {
        // A bundle without this list yields null, and then the current rows stay unchanged.
        ArrayList<StockMarket> liveSearchResultStocks = resultData
                .getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");
        if (liveSearchResultStocks != null) {
            mSearchResultAdapter.updateItems(liveSearchResultStocks);
        }
    }
}
