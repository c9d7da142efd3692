/*
 * Lets the user create or edit a manual portfolio, made of a name, a cash amount and a list of
 * holdings. The holdings are rows of a ListView placed between an inflated header (name, cash and
 * column titles) and an inflated footer (add row, sync brokerage, submit). onCreate builds the
 * views and picks edit mode when a "sourceId" extra is present. It then fills the form from the
 * matching portfolio in the shared account, or with one blank row. Submit checks the name,
 * launches an add or edit request through RestfulServiceHelper and shows a progress dialog; the
 * registered listener matches the returned request id, updates the cached account on success and
 * finishes. Leaving by home or back asks for confirmation once the adapter reports edits.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.ImportManualPortfolioAdapter;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.Portfolio;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.RalleRelToastHelper;

import java.util.ArrayList;

public class ImportManualPortfolioActivity extends RalleRelActionBarActivity {

    /**
     * Backing list passed to the adapter in setupViews; every change made here is followed by
     * notifyDataSetChanged, and onRestoreInstanceState swaps in a new list and hands it to the
     * adapter through updateItems.
     */
    private ArrayList<StockPortfolio> mHoldingsList = new ArrayList<>();

    /**
     * In edit mode this is the account's own portfolio found by source id, changed in place after
     * a successful request; in add mode it is created only after success and appended to the
     * account.
     */
    private Portfolio mPortfolioToEdit;

    private RestfulServiceHelper mServiceHelper;
    /**
     * Id returned by launchRequest; the request listener ignores results carrying any other id.
     */
    private int mAddManualPortoflioRequestId;
    private ProgressDialog mProgressDialog;

    private View mHeaderView;
    private EditText mPortofolioNameEditText;
    private EditText mCashEditText;
    private TextView mTickerTextView;
    private TextView mSharesTextView;
    private TextView mCostBasisTextView;

    private View mFooterView;
    private TextView mAddHoldingTextView;
    private Button mSyncYourBrokerageButton;
    private Button mSubmitButton;

    private ListView mHoldingsListView;
    private ImportManualPortfolioAdapter mListViewAdapter;

    private boolean mIsEditMode;
    /**
     * Read from the "sourceId" extra in onCreate; a non-null value turns on edit mode and is sent
     * with the edit request.
     */
    private String mSourceId;
    //used for tracking that the object is changed
    private String mBeforeTextChanged;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics event is posted only when a shared FlurryManager instance exists;
        // otherwise it is skipped.
        if(FlurryManager.getSharedInstance() != null){
            FlurryManager.getSharedInstance().postEvent("createManualPortfolio");
        }

        setContentView(R.layout.activity_import_manual_portfolio);

        // Order matters: initViews inflates header and footer, setupViews attaches them and
        // creates the adapter, and the default-data step below needs both the edit texts and the
        // adapter.
        initViews();
        setupViews();

        if (getIntent() != null) {

            mSourceId = getIntent().getStringExtra("sourceId");
        }
        if (mSourceId != null) {

            mIsEditMode = true;
        }
        else {
            mIsEditMode = false;
        }
        // Runs once per creation; the text watchers it registers are added after the fields are
        // filled, so prefilled values do not count as edits.
        initMPPortfolioScreenWithDefaultData(mIsEditMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {

                // With edits the confirm dialog is shown and the activity stays open; without
                // edits it finishes at once. In both cases super is still called afterwards.
                if(isMPStartedToBeEdited()) {
                    showDialogWhenUserLeaveWithoutSavingThePortfolio();
                }
                else{
                    finish();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        LogHelper.d("MP", "onKeyDown: " + keyCode);

        // Back with pending edits shows the dialog and does not reach super, so the activity is
        // only closed by the dialog's yes button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(isMPStartedToBeEdited()) {
                showDialogWhenUserLeaveWithoutSavingThePortfolio();
            }
            else{
                handled = super.onKeyDown(keyCode, event);
            }
        }
        else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void initViews() {
        mHoldingsListView = (ListView) findViewById(R.id.import_manual_portfolio_listview);
        mHoldingsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mListViewAdapter != null) {

                    mListViewAdapter.clearLastSavedFocus();
                    //clear all focus when a scroll event make list view's items go out of screen
                    //nasty stuff but it usually leads to weird bugs in the list view adapter
                    //if the stuff is not done
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        setupHeaderView();
        setupFooterView();
    }

    private void setupHeaderView() {
        // Inflated with a null parent because ListView.addHeaderView attaches it later; the null
        // check guards every field lookup below.
        mHeaderView = getLayoutInflater().inflate(R.layout.view_import_manual_portfolio_header, null);
        if (mHeaderView != null) {
            mPortofolioNameEditText = (EditText) mHeaderView.findViewById(R.id.view_import_manual_portfolio_portfolioname_editText);
            mPortofolioNameEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
            mCashEditText = (EditText) mHeaderView.findViewById(R.id.view_import_manual_portfolio_cash_editText);
            mCashEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
            mTickerTextView = (TextView) mHeaderView.findViewById(R.id.list_item_manual_portfolio_header_ticker_name_textView);
            mTickerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mSharesTextView = (TextView) mHeaderView.findViewById(R.id.list_item_manual_portfolio_setup_header_ticker_share_textView);
            mSharesTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mCostBasisTextView = (TextView) mHeaderView.findViewById(R.id.list_item_manual_portfolio_setup_ticker_cost_textView);
            mCostBasisTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        }
    }

    private void setupFooterView() {
        // Same pattern as the header: inflated without a parent and attached as the list footer in
        // setupViews.
        mFooterView = getLayoutInflater().inflate(R.layout.view_import_manual_portfolio_footer, null);
        if (mFooterView != null) {
            mAddHoldingTextView = (TextView) mFooterView.findViewById(R.id.view_import_manual_portfolio_add_another_holding_textView);
            mAddHoldingTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mAddHoldingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAddMoreHolding();
                }
            });
            mSyncYourBrokerageButton = (Button) mFooterView.findViewById(R.id.view_import_manual_portfolio_sync_your_brokerage_button);
            mSyncYourBrokerageButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mSyncYourBrokerageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSyncBrokerageClick();

                }
            });

            mSubmitButton = (Button) mFooterView.findViewById(R.id.view_import_manual_portfolio_submit_button);
            mSubmitButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSubmitClick();

                }
            });
        }
    }

    private void setupViews() {
        // Header and footer are added before setAdapter, which older ListView versions require.
        mHoldingsListView.addHeaderView(mHeaderView);
        mHoldingsListView.addFooterView(mFooterView);

        // The adapter works on mHoldingsList, so rows added here or by the adapter show up in the
        // same list.
        mListViewAdapter = new ImportManualPortfolioAdapter(getApplicationContext(), mHoldingsList);
        mHoldingsListView.setAdapter(mListViewAdapter);
    }

    private void handleAddMoreHolding() {
        // A result of -1 is taken to mean no row is still waiting for input.
        int emptyPosition = mListViewAdapter.getFirstEmptyRowIndex();

        //if all rows are in need of user input then go ahead and add one more and scroll to bottom
        if (mHoldingsList != null && mListViewAdapter != null && emptyPosition == -1) {

            mListViewAdapter.addEmptyRow();
            // The list header takes position 0, so after adding, adapter count equals the new
            // row's list position. For example, 2 rows become 3, and position 3 is the new last
            // row just above the footer.
            mHoldingsListView.smoothScrollToPosition(mListViewAdapter.getCount());
        }
        else if (mListViewAdapter != null && emptyPosition != -1){

            //go to the first holding that the user needs to fill with new data
            mHoldingsListView.smoothScrollToPosition(emptyPosition);
        }
    }

    private void handleSyncBrokerageClick() {
        // Goes to the brokerage list, back to the one below this screen when there is one.
        Intent intent = new Intent(this, FindYourBrokerageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here drops the form without the unsaved-changes dialog.
        finish();
    }

    private void handleSubmitClick() {

        launchAddOrEditMPRequest(mIsEditMode);
    }

    private void initializeServiceHelperIfNeeded() {

        if (mServiceHelper == null) {

            mServiceHelper = RestfulServiceHelper.from(getApplicationContext());
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    private void launchAddOrEditMPRequest(boolean isEditMode) {

        // Only an empty name blocks submission; cash and holdings are sent as typed, and
        // getAllData passes every row.
        if (mPortofolioNameEditText.getText().length() == 0) {

            ToastHelper.showShortToast(getApplicationContext(), R.string.portfolio_name_required);
        }
        else {

            // The helper is created lazily, and the request listener is registered only once, on
            // first submit.
            initializeServiceHelperIfNeeded();

            Bundle requestParameters;
            if (isEditMode) {

                requestParameters = ServiceParameterWrapper.getParametersForEditManualPortfolioData(mPortofolioNameEditText.getText().toString(),
                        mCashEditText.getText().toString(), mListViewAdapter.getAllData(), mSourceId);
            }
            else {
                requestParameters = ServiceParameterWrapper.getParametersForAddManualPortfolioData(mPortofolioNameEditText.getText().toString(),
                        mCashEditText.getText().toString(), mListViewAdapter.getAllData());
            }

            // Both modes use the same add-manual-portfolio worker type; the edit parameters differ
            // by carrying mSourceId.
            requestParameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ADD_MANUAL_PORTFOLIO);

            try {

                // The progress dialog appears only when launching does not throw; without a
                // connection just the exception's message is toasted and nothing else changes.
                mAddManualPortoflioRequestId = mServiceHelper.launchRequest(requestParameters);
                showProgressDialog();
            } catch (NoInternetConnectionException e) {

                ToastHelper.showLongToast(this, e.getMessage());
            }
        }
    }

    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {

        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {

            // Results for other requests pass through untouched; for this one the dialog is closed
            // before any branch, so orientation is unlocked on success and on failure.
            if (requestId == mAddManualPortoflioRequestId) {

                closeProgressDialog();

                // Two levels of status: resultCode 0 means the request ran, then the bundle's own
                // result code 0 means success. Otherwise the same result-data key holds a message
                // that is shown instead.
                if (resultCode == 0) {

                    int result = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");

                    if (result == 0) {
                        handleAddingMPSuccess(resultData);
                    } else {
                        RalleRelToastHelper.showLongToast(getApplicationContext(), resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
                    }
                } else {
                    RalleRelToastHelper.showLongToast(getApplicationContext(), "An exception was thrown that will be handled soon!");
                }
            }
        }
    };

    private void handleAddingMPSuccess(Bundle resultData) {

        // Runs before either branch, so both adding and editing drop the cached portfolio list.
        NonPersistentApplicationStore.myPortfolios = null;
        //always true
        //here, we create or edit a manual portfolio
        NonPersistentApplicationStore.requestDataDownload = true;

        LogHelper.d("IM", "Import manual portfolio succeeded");
        //when adding, here we must get the id of the newly added portfolio
        //and set it up in the mPortfolioToEdit portfolio

        if (mIsEditMode) {

            ToastHelper.showLongToast(getApplicationContext(), R.string.manual_portfolio_edited);
            if (mPortfolioToEdit != null) {

                //update the values in the edited portfolio Object
                mPortfolioToEdit.setName(mPortofolioNameEditText.getText().toString());

                try {
                    // Empty or non-numeric cash text throws NumberFormatException and leaves the
                    // previous cash balance; for example "" keeps the edited portfolio's old
                    // balance.
                    mPortfolioToEdit.setCashBalance(Double.parseDouble(mCashEditText.getText().toString()));
                }catch (NumberFormatException e){

                }
                mPortfolioToEdit.getHoldings().clear();
                // Local holdings come from getAllValidData while the request was built from
                // getAllData, so only rows the adapter treats as valid are kept in the account.
                mPortfolioToEdit.getHoldings().addAll(mListViewAdapter.getAllValidData());
            }
        }
        else {

            mPortfolioToEdit = new Portfolio();
            // On add success the result-data key carries the new portfolio's id rather than a
            // message.
            mPortfolioToEdit.setId((String) resultData.get("com.rallerel.rallerel.library.extra_result_data"));
            LogHelper.d("MP", "Added MP result id is: " + mPortfolioToEdit.getId());
            mPortfolioToEdit.setName(mPortofolioNameEditText.getText().toString());

            try {
                mPortfolioToEdit.setCashBalance(Double.parseDouble(mCashEditText.getText().toString()));
            }catch (NumberFormatException e){

            }
            mPortfolioToEdit.getHoldings().clear();
            mPortfolioToEdit.getHoldings().addAll(mListViewAdapter.getAllValidData());
            // Appending to the shared account makes the new portfolio visible in memory without
            // another download.
            NonPersistentApplicationStore.dataManager.getAccount().getPortfolios().add(mPortfolioToEdit);
        }
        // Both modes close the screen after updating the in-memory data.
        finish();
    }

    private void showProgressDialog() {

        // Orientation stays locked until closeProgressDialog unlocks it when the matching request
        // finishes.
        lockScreenOrientation();
        // A new dialog is created only when none is showing, so repeated submits do not stack
        // dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {

            mProgressDialog = ProgressDialog.show(this, "Saving your portfolio", "Please wait ... ");
            mProgressDialog.setIcon(R.drawable.ic_app_logo);
        }
    }

    private void closeProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();
        }
        // Unlocking runs even when no dialog was showing.
        unlockScreenOrientation();
    }


    private void initMPPortfolioScreenWithDefaultData(boolean isEditMode) {

        // Fields are cleared before any text watcher exists, so this reset never marks the data as
        // edited.
        if (mPortofolioNameEditText != null) {
            mPortofolioNameEditText.setText("");
        }
        if (mCashEditText != null) {

            mCashEditText.setText("");
        }
        if (isEditMode) {

            Account acc = NonPersistentApplicationStore.dataManager.getAccount();
            // If no portfolio matches the source id, the fields stay empty and the list keeps
            // whatever rows it already had.
            mPortfolioToEdit = acc.findPortfolioBySourceId(mSourceId);
            if (mPortfolioToEdit != null) {
                if (mPortofolioNameEditText != null) {
                    mPortofolioNameEditText.setText(mPortfolioToEdit.getName());
                }

                if (mCashEditText != null) {
                    // The cash balance is shown as Java's double text, so 1500 appears as
                    // "1500.0".
                    mCashEditText.setText(mPortfolioToEdit.getCashBalance() + "");
                }

                mHoldingsList.clear();
                mListViewAdapter.notifyDataSetChanged();
                for (StockPortfolio sp : mPortfolioToEdit.getHoldings()) {

                    // Each row is a new StockPortfolio built from the account's holding, not the
                    // account's own instance.
                    mHoldingsList.add(new StockPortfolio(sp));
                    mListViewAdapter.notifyDataSetChanged();
                }
            }
        }else {

            mHoldingsList.clear();
            mListViewAdapter.notifyDataSetChanged();

            // The starter row uses NaN for cost basis and units instead of 0.
            StockPortfolio s = new StockPortfolio();
            s.setCostBasis(Double.NaN);
            s.setUnits(Double.NaN);
            mHoldingsList.add(s);
            mListViewAdapter.notifyDataSetChanged();
        }

        //so, we want here to identify when the list was started to be edited like
        // a new portfolio that is created from scratch. In this case, we have one
        // empty row in the list and myportfolioname and cash text views empty
        // so, if the user make any change, we want to identify this
        mPortofolioNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // mBeforeTextChanged is shared by the name and cash watchers; each edit overwrites
                // it just before afterTextChanged compares against it.
                mBeforeTextChanged = s == null ? "" : s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The flag is set only when the previous text was non-empty and differs ignoring
                // case. For example, "" to "A" is not flagged, "Acme" to "Acm" is flagged, and
                // "acme" to "ACME" is not.
                if (mBeforeTextChanged != null && mBeforeTextChanged.length() > 0 && s != null && mBeforeTextChanged.equalsIgnoreCase(s.toString()) == false) {

                    mListViewAdapter.setDataWasEdited(true);
                }
            }
        });

        mCashEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBeforeTextChanged = s == null ? "" : s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule for cash: "100" to "1000" sets the flag, while typing into an empty
                // field does not.
                if (mBeforeTextChanged != null && mBeforeTextChanged.length() > 0 && s != null && mBeforeTextChanged.equalsIgnoreCase(s.toString()) == false) {

                    mListViewAdapter.setDataWasEdited(true);
                }
            }
        });
    }

    private boolean isMPStartedToBeEdited() {

        // The adapter's flag is the only edit signal; the two watchers above set it for the name
        // and cash fields.
        return mListViewAdapter.isDataWasEdited();
    }

    private void showDialogWhenUserLeaveWithoutSavingThePortfolio() {

        // The negative button only dismisses the dialog; the positive one also finishes the
        // activity without saving.
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_add_another_manual_portfolio, null);

        TextView textView = (TextView) view.findViewById(R.id.dialog_add_mp_label);
        textView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        textView.setText(R.string.manual_portfolio_closing_dialog);

        Button dialogAddMPNegative = (Button) view.findViewById(R.id.dialog_add_mp_negative);
        dialogAddMPNegative.setText(R.string.cancel);
        dialogAddMPNegative.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        dialogAddMPNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        Button dialogAddMPPositive = (Button) view.findViewById(R.id.dialog_add_mp_positive);
        dialogAddMPPositive.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
        dialogAddMPPositive.setText(R.string.yes);
        dialogAddMPPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });

        // Back or a touch outside closes the dialog the same way as cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onDestroy() {

        // The listener is removed only if a helper was created, which happens on the first submit.
        if (mServiceHelper != null) {
            mServiceHelper.removeOnRequestFinishedListener(mOnRequestFinishedListener);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // All rows are saved, including incomplete ones, under the key that onRestoreInstanceState
        // reads back.
        outState.putParcelableArrayList("ListViewAdapterData", mListViewAdapter.getAllData());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onCreate, so restored rows replace the ones loaded by
        // initMPPortfolioScreenWithDefaultData.
        mHoldingsList = savedInstanceState.getParcelableArrayList("ListViewAdapterData");

        if (mListViewAdapter != null) {
            mListViewAdapter.updateItems(mHoldingsList);
        }
    }
}
