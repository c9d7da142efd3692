/*
 * Shows a searchable list of brokerages requested through RestfulServiceHelper, and opens a login
 * or beta intro screen for the one the user taps. onCreate looks up the views, wires the search
 * box, footer and list, then starts the request. The reply arrives in
 * gettingBrokeragesFinishedCallback, which swaps the loading view for the list and fills or
 * empties the adapter. Typing filters the adapter, and the filter listener scrolls to the top and
 * toggles a no-result message in the footer, which also offers manual portfolio setup. The refresh
 * menu item reruns the same request, and a flag set on item tap makes onResume clear the search
 * text on return.
 */
package com.rallerel.rallerel.ui.activities.importbrokerage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.BrokeragesItemAdapter;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ListViewAdapterFilterResultChangeListener;
import com.rallerel.rallerel.utils.RalleRelToastHelper;

import java.util.ArrayList;

/**
 * Views are looked up once in initViews and may be null, so nearly every use below checks for null
 * first.
 */
public class FindYourBrokerageActivity extends RalleRelActionBarActivity {

	/**
	 * Defines a constant to get the passed brokerage.
	 */
	public static final String BROKERAGE_ID_INTENT_EXTRA_NAME = "current_brokerage";

	/**
	 * Defines the loading view.
	 */
	private View mLoadingView;

	/**
	 * Defines the listview
	 */
	private ListView mListView;
	/**
	 * Search edit text instance
	 */
	private EditText mSearchEditText;

	/**
	 * Defines the adapter for brokerages
	 */
	private BrokeragesItemAdapter mBrokeragesItemAdapter;
	/**
	 * Define the popular brokerages
	 */
	private ArrayList<Brokerage> mPopularBrokerages;

	/**
	 * Footer inflated in initViews and added below the list; it holds the manual setup button and
	 * the no-result container.
	 */
	private View mSetupManuallyView;
	/**
	 * Container inside the footer, visible only while the current filter matches zero brokerages.
	 */
	private View mNoFilterResultView;
	private TextView mCantFindBrokerageBottomMessage;	
	private TextView mResultFoundReasonMessage;

	/**
	 * Defines the listener for filter result change
	 */
	private ListViewAdapterFilterResultChangeListener mListviewAdapterFilterResultChangeListener;
	/**
	 * Defines the restful service helper class instance to get brokerages
	 */
	private RestfulServiceHelper mGetBrokeragesService;
	/**
	 * Defines the request id to download brokerages
	 */
	private int mDownloadBrokeragesRequestId;

	/**
	 * holds whether the broker login page is opened or not.
	 * so when we back to this page we can clear search text editbox
	 */
	private boolean mBrokerageLoginPageIsOpened;
	/**
	 * Defines the callback method for download popular brokerages.
	 */
	private RestfulServiceHelper.OnRequestFinishedListener gettingBrokeragesFinishedCallback = new RestfulServiceHelper.OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int requestId, int resultCode,
				Bundle resultData) {
			// Replies are handled only while the inherited mEnableServiceRequestListener flag is
			// true, and only for the id of the latest launched request.
			if (mEnableServiceRequestListener) {
				if (requestId == mDownloadBrokeragesRequestId) {
					if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE)
						mLoadingView.setVisibility(View.GONE);
					if (mListView != null && mListView.getVisibility() != View.VISIBLE)
						mListView.setVisibility(View.VISIBLE);
					// A result code of 0 counts as success; any other code takes the error branch.
					if (resultCode == 0) {

						if (mListView != null) {
							mPopularBrokerages = resultData
									.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");

							// The placeholder adapter set in setupViews is never stored in
							// mBrokeragesItemAdapter, so the first successful reply always builds
							// a new adapter and replaces it. Later replies reuse that adapter
							// through updateItems.
							if (mBrokeragesItemAdapter == null) {
								mBrokeragesItemAdapter = new BrokeragesItemAdapter(
										FindYourBrokerageActivity.this,
										R.id.list_item_find_brokerage_brokeragename,
										mPopularBrokerages,
										mListviewAdapterFilterResultChangeListener);
								mListView
										.setAdapter(mBrokeragesItemAdapter);
								mListView.smoothScrollToPosition(0);
							} else {
								mBrokeragesItemAdapter
										.updateItems(mPopularBrokerages);
								mListView.smoothScrollToPosition(0);
							}
						}
					} else {
						// On failure with no stored adapter, an empty adapter is installed and the
						// bundle's error message is shown as a long toast. Once an adapter exists,
						// a failure only empties it with no toast. For example, a failed refresh
						// after a good load leaves just the footer.
						if (mBrokeragesItemAdapter == null) {
							mBrokeragesItemAdapter = new BrokeragesItemAdapter(
									FindYourBrokerageActivity.this,
									R.id.list_item_find_brokerage_brokeragename,
									new ArrayList<Brokerage>(),
									mListviewAdapterFilterResultChangeListener);
							mListView
									.setAdapter(mBrokeragesItemAdapter);
							RalleRelToastHelper
									.showLongToast(FindYourBrokerageActivity.this,
											resultData
													.getString("com.galleren.examples.restful.errorMessage"));
						} else {
							mBrokeragesItemAdapter.clear();
							mBrokeragesItemAdapter.notifyDataSetChanged();
						}
					}
					// Runs for every reply to the current request, success or failure, so the
					// action bar spinner started by refresh always stops.
					cancelRefreshProgressAnimation();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findyourbrokerage);
		initViews();
		setupViews();
		// Runs after setupViews, so the filter listener field is already set when the callback
		// builds its adapter.
		startDownloadingPopularBrokerages();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set when a brokerage is opened. Clearing the text fires afterTextChanged,
		// which refilters with an empty string so the full list is back on return.
		if (mBrokerageLoginPageIsOpened) {
			if (mSearchEditText != null
					&& mSearchEditText.getText().length() > 0)
				mSearchEditText.getText().clear();
			mBrokerageLoginPageIsOpened = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh_only, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_refresh:
				// Unlike startDownloadingPopularBrokerages, refresh leaves the list visible and
				// shows progress only in the action bar.
				getActionBarHelper().setRefreshActionItemState(true);
				getBrokerages();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		mSearchEditText = (EditText) findViewById(R.id.findbrokerage_search_editText);
		mListView = (ListView) findViewById(R.id.findbrokerage_brokerages_listview);
		// Inflated with a null parent because it is attached later as a list footer, not placed in
		// the layout.
		mSetupManuallyView = getLayoutInflater().inflate(
				R.layout.view_findyourbrokerage_setup_portfolio_manually, null);
		mLoadingView = findViewById(R.id.overview_loading);
	}

	private void setupViews() {
		if (mSearchEditText != null) {
			mSearchEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(getApplicationContext()));
			mSearchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Filtering is skipped until the first successful download has stored an
					// adapter. The text is lowercased before it reaches the filter.
					if (mBrokeragesItemAdapter != null)
						mBrokeragesItemAdapter.getFilter().filter(editable.toString().toLowerCase());
				}
			});
		}
		if (mLoadingView != null) {
			((TextView) mLoadingView.findViewById(R.id.loading_text_indicator)).setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		}
		if (mSetupManuallyView != null) {
			mCantFindBrokerageBottomMessage = (TextView) mSetupManuallyView
					.findViewById(R.id.view_findyourbrokerage_cantfind_text);
			mCantFindBrokerageBottomMessage.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			((TextView) mSetupManuallyView
					.findViewById(R.id.view_findyourbrokerage_setup_manually_button))
					.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
			((TextView) mSetupManuallyView
					.findViewById(R.id.view_findyourbrokerage_setup_manually_button))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FindYourBrokerageActivity.this,
									ImportManualPortfolioActivity.class);
							startActivity(intent);
						}
					});
			mNoFilterResultView = mSetupManuallyView
					.findViewById(R.id.view_findyourbrokerage_cantfind_reason_container);
			mResultFoundReasonMessage = (TextView) mSetupManuallyView
					.findViewById(R.id.view_findyourbrokerage_cantfind_reason_textView);
			mResultFoundReasonMessage.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));
		}
		if (mListView != null && mSetupManuallyView != null) {
			BrokeragesItemAdapter bia = new BrokeragesItemAdapter(FindYourBrokerageActivity.this,
					R.id.list_item_find_brokerage_brokeragename,
					new ArrayList<Brokerage>(), mListviewAdapterFilterResultChangeListener);
			mListView.setAdapter(bia);
			// Brokerage rows come first, so the footer sits at the position equal to the adapter's
			// item count.
			mListView.addFooterView(mSetupManuallyView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
										long arg3) {
					// The size check also ignores footer taps. With 3 filtered brokerages, the
					// footer is at position 3, and 3 > 3 fails. Positions index
					// getFilteredElements, not the full downloaded list.
					if (mBrokeragesItemAdapter != null && mBrokeragesItemAdapter.getFilteredElements() != null && mBrokeragesItemAdapter.getFilteredElements().size() > arg2) {
						Brokerage brokerageToOpen = mBrokeragesItemAdapter.getFilteredElements().get(arg2);
						if (brokerageToOpen.isBeta())
							openBetaBrokerageIntroActivity(brokerageToOpen);
						else
							openBrokerageLoginActivity(brokerageToOpen);

						// Set for beta and regular brokerages alike, so onResume clears the search
						// after either screen.
						mBrokerageLoginPageIsOpened = true;

						// The analytics event depends on whether search text was present at tap
						// time. It is posted only when FlurryManager has a shared instance.
						if (mSearchEditText != null && mSearchEditText.getText().toString().length() > 0) {
							if (FlurryManager.getSharedInstance() != null) {
								FlurryManager.getSharedInstance().postEvent("chooseBrokerageFromSearch");
							}
						} else {
							if (FlurryManager.getSharedInstance() != null) {
								FlurryManager.getSharedInstance().postEvent("chooseBrokerageFromScroll");
							}
						}
					}
				}
			});
		}
		mListviewAdapterFilterResultChangeListener = new ListViewAdapterFilterResultChangeListener() {

			@Override
			public void onFilterResultChanged(int sizeOfResponse) {
				// Each new filter result jumps the list to its first row before the empty message
				// is toggled.
				if (mListView != null)
					mListView.setSelectionFromTop(0, 0);
				handleEmptyFilterResultCase(sizeOfResponse);
			}
		};
	}

	private void openBrokerageLoginActivity(Brokerage brokerageToOpen) {
		Intent i = new Intent(FindYourBrokerageActivity.this,
				LoginToYourBrokerageActivity.class);
		i.putExtra(BROKERAGE_ID_INTENT_EXTRA_NAME, brokerageToOpen);
		startActivity(i);
	}

	private void openBetaBrokerageIntroActivity(Brokerage brokerageToOpen) {
		Intent i = new Intent(FindYourBrokerageActivity.this,
				BetaBrokerageIntroActivity.class);
		i.putExtra(BROKERAGE_ID_INTENT_EXTRA_NAME, brokerageToOpen);
		startActivity(i);
	}

	/**
	 * Pairs with setRefreshActionItemState(true) in onOptionsItemSelected. It is called both from
	 * the request callback and from the no-connection path.
	 */
	private void cancelRefreshProgressAnimation() {
		// Stop the refresh indicator on the next pass of the UI loop
		getWindow()
				.getDecorView()
				.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								getActionBarHelper().setRefreshActionItemState(false);
							}
						}, 0);
	}


	private void handleEmptyFilterResultCase(int count) {
		// With zero matches, the reason text quotes the current search, so typing xyz gives Sorry,
		// no result for "xyz", and the container is shown. Any count above zero hides it again.
		if (count == 0) {
			if (mResultFoundReasonMessage != null)
				mResultFoundReasonMessage.setText("Sorry, no result for \""
						+ mSearchEditText.getText() + "\"");
			if (mNoFilterResultView != null
					&& mNoFilterResultView.getVisibility() == View.GONE)
				mNoFilterResultView.setVisibility(View.VISIBLE);
		} else {
			if (mNoFilterResultView != null
					&& mNoFilterResultView.getVisibility() != View.GONE)
				mNoFilterResultView.setVisibility(View.GONE);
		}
	}

	private void startDownloadingPopularBrokerages() {
		// Only one branch runs. If the loading view is made visible here, the list's visibility is
		// left unchanged. The list is hidden only when the loading view is missing or already
		// visible.
		if (mLoadingView != null && mLoadingView.getVisibility() != View.VISIBLE) {
			mLoadingView.setVisibility(View.VISIBLE);
		} else if (mListView != null && mListView.getVisibility() != View.GONE) {
			mListView.setVisibility(View.GONE);
		}
		getBrokerages();
	}

	private void getBrokerages() {
		// The helper is created and the callback registered only on the first call, so repeated
		// refreshes do not register the listener again.
		if (mGetBrokeragesService == null) {
			mGetBrokeragesService = RestfulServiceHelper
					.from(getApplicationContext());
			mGetBrokeragesService.addOnRequestFinishedListener(
					gettingBrokeragesFinishedCallback);
		}
		// Each call builds a fresh parameter bundle and tags it with the get-brokerages worker
		// type before launching.
		Bundle parameters = ServiceParameterWrapper
				.getParametersForPopularBrokerages();
		parameters.putInt("com.galleren.examples.restful.workerType",
				RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_GET_BROKERAGES);

		try {
			// Storing the new id makes any reply to an earlier request ignored by the callback; if
			// there is no connection, the id keeps its previous value, the loading state is left
			// and the toast is shown.
			mDownloadBrokeragesRequestId = mGetBrokeragesService
					.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			// Makes the same view swap the callback makes and stops the refresh indicator, so a
			// failed refresh does not leave a spinner running.
			if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE)
				mLoadingView.setVisibility(View.GONE);
			if (mListView != null && mListView.getVisibility() != View.VISIBLE)
				mListView.setVisibility(View.VISIBLE);
			cancelRefreshProgressAnimation();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}
}
