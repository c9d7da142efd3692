/*
 * Shows one stock's detail screen with an overview tab and a data tab, keeps a watch/unwatch
 * action bar button in step with the user's positions, and offers live stock search from the
 * action bar. onCreate restores the saved button type and watchlist id, turns the "stockObj" extra
 * into mStock, builds the tabs and sends a quotes request, plus a holdings request when no user
 * data is cached yet. Every network call goes through one lazily created RestfulServiceHelper;
 * each launch stores its returned id in a field, and the single registered listener routes a
 * finished request by matching that id. Watch and unwatch flip the button before their request and
 * flip it back on failure; success reloads holdings, whose handler re-derives the button and
 * watchlist id from the reloaded positions. The current stock and several refresh flags are shared
 * with other screens through static fields of NonPersistentApplicationStore.
 */
package com.rallerel.rallerel.ui.tearsheet;

import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.LiveSearchCursorAdapter;
import com.rallerel.rallerel.adapters.WatchlistSelectionAdapter;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.ParcelableNameValuePair;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.StockWatchlist;
import com.rallerel.rallerel.library.model.Watchlist;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.SearchActivity;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.RalleRelToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * getActionBarHelper and the mEnableServiceRequestListener flag are not declared here, so they
 * come from the base activity hierarchy.
 */
public class TearsheetActivity extends RalleRelActionBarActivity {

	private TabHost mTabHost;
	private TabManager mTabManager;
	/**
	 * Bundle key for the selected tab's tag, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String CURRENT_TAB_TAG = "currentTabTag";
	/**
	 * The two button types are compared only by equality and are passed as they are to the action
	 * bar helper and into the saved Bundle.
	 */
	public static final int HEADER_WATCH_BTN_TYPE_WATCH = 653;
	public static final int HEADER_WATCH_BTN_TYPE_UNWATCH = 942;

	/**
	 * Bundle keys for the button type and the watchlist id, so a recreated activity keeps what the
	 * user last did instead of re-deriving it.
	 */
	private static final String WATCH_MENU_ITEM_STATE = "watchMenuItemState";
	private static final String TICKERS_WATCHLIST_ID = "watchlistId";

	private LayoutInflater mInflater;

	/**
	 * Only filled from saved state and applied once in initializeViews; the live tab is read from
	 * mTabHost when saving.
	 */
	private String mCurrentTabTag;

	/**
	 * Id of the watchlist holding this stock, sent by the unwatch request; stays null until a
	 * watchlist stock or a -1 position supplies it.
	 */
	private String mWatchlistId;

	/**
	 * Mirrors what the button shows; updated at once, while the action bar change itself is posted
	 * for later.
	 */
	private int mWatchButtonType = HEADER_WATCH_BTN_TYPE_WATCH;

	private SearchView mSearchView;

	/**
	 * Always stored as a StockPortfolio, whatever type the extra was, so the rest of the class
	 * needs one code path.
	 */
	private StockPortfolio mStock;

	/**
	 * Latest quotes name/value pairs; handleQuotesDataSuccess replaces its contents only for a
	 * non-empty result.
	 */
	public ArrayList<ParcelableNameValuePair> mDataItems;

	/**
	 * Ids of the most recent request of each kind; a newer launch overwrites the id, so a response
	 * to an older request of that kind matches no branch in the listener.
	 */
	private int mHoldingsDataRequestId;
	private int mQuotesDataRequestId;
	private int mStockDataRequestId;
	private int mAddToWatchlistRequestId;
	private int mCreateWatchlistRequestId;
	private int mDeleteStockFromWatchlistRequestId;

	private LiveSearchCursorAdapter mSearchAdapter;

	private RestfulServiceHelper mServiceHelper;
	/**
	 * Every live search launched is kept, so a response to any keystroke, not only the latest,
	 * updates the suggestions.
	 */
	private ArrayList<Integer> mLiveSearchRequestIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tearsheet);

		mInflater = LayoutInflater.from(getApplicationContext());

		boolean haveSavedInstanceState = false;

		// A null Bundle means a fresh start, in which case the button type is derived from the
		// stock in initData.
		if (savedInstanceState != null) {
			mCurrentTabTag = savedInstanceState.getString(CURRENT_TAB_TAG);
			// -22 marks a missing key; only a stored type counts as saved state, and it then stops
			// initData from overriding the restored button.
			int menuItemState = savedInstanceState.getInt(WATCH_MENU_ITEM_STATE, -22);
			if(menuItemState != -22) {
				haveSavedInstanceState = true;
				mWatchButtonType = menuItemState;
			}
			mWatchlistId = savedInstanceState.getString(TICKERS_WATCHLIST_ID);
		}

		// The extra may be a StockPortfolio, StockWatchlist or StockMarket; initData handles each
		// differently.
		Parcelable stock = getIntent().getParcelableExtra("stockObj");
		// initData must run before initializeViews, because the quotes request sent there reads
		// mStock's ticker.
		initData(stock, haveSavedInstanceState);

		initializeViews();

		// Reapplies mWatchButtonType to the action bar, which is how a restored type reaches the
		// button.
		setUpViews();

		// With cached user data the positions check in initData already set the button; otherwise
		// the holdings response does it.
		if(!NonPersistentApplicationStore.isUserDataAvailable()) {
			launchHoldingsDataRequest();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Reads the tag from the TabHost, not mCurrentTabTag, so a tab the user switched to after
		// creation is the one restored.
		outState.putString(CURRENT_TAB_TAG, mTabHost.getCurrentTabTag());
		outState.putString(TICKERS_WATCHLIST_ID, mWatchlistId);
		outState.putInt(WATCH_MENU_ITEM_STATE, mWatchButtonType);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tearsheet, menu);

		// The SearchView action view only exists from Honeycomb on; older versions open
		// SearchActivity from onOptionsItemSelected instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mSearchView = (SearchView) menu.findItem(R.id.menu_search_tearsheet).getActionView();
			setUpSearchView();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogHelper.d("TR", "[TearsheetActivity onDestroy]");

		// Unregistering keeps the helper from calling the listener of a destroyed activity;
		// nulling means a later launch would register afresh.
		if (mServiceHelper != null) {
			mServiceHelper.removeOnRequestFinishedListener(mOnRequestFinishedListener);
			mServiceHelper = null;
		}

		if (mTabManager != null) {
			mTabManager.removeTabChangeListener();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity in
			// the task instead of stacking a new one.
			case android.R.id.home:
				Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.menu_watchunwatch_tearsheet:
				handleWatchUnwatchMenuItemTouch();
				break;
			case R.id.menu_search_tearsheet:

				// From Honeycomb on the item expands its SearchView itself, so nothing is started
				// here.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					startActivity(new Intent(this, SearchActivity.class));
				}

				break;
			// Refresh reloads holdings and quotes; stock data is not requested here.
			case R.id.menu_refresh:
				launchHoldingsDataRequest();
				launchQuotesDataRequest();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes Object so any Parcelable extra can be tested by type; an unmatched type leaves mStock
	 * null.
	 */
	private void initData(Object stock, boolean haveSavedInstanceState) {
		// Conversion type 1 is handled like a watchlist stock: on a fresh start it shows unwatch
		// and uses its portfolio id as the watchlist id.
		if (stock instanceof StockPortfolio) {
			mStock = (StockPortfolio) stock;
			if(!haveSavedInstanceState && ((StockPortfolio) stock).getConversionType() == 1) {
				updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
				mWatchlistId = mStock.getPortfolioId();
			}
			// Runs even after a restore; when user data is cached, the positions check decides the
			// button over both the saved and the preset state.
			checkPositionAndUpdateWatchButtonAndUpdateWatchlistId();
		}
		else if (stock instanceof StockWatchlist) {
			mStock = new StockPortfolio((StockWatchlist) stock);
			if(!haveSavedInstanceState) {
				updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
				mWatchlistId = ((StockWatchlist) stock).getWatchlistId();
			}
		}
		else if (stock instanceof StockMarket) {
			mStock = new StockPortfolio((StockMarket) stock);
			// A StockMarket has no watchlist link, so on a fresh start only the positions check
			// can set the button.
			if (!haveSavedInstanceState) {
				checkPositionAndUpdateWatchButtonAndUpdateWatchlistId();
			}
		}
		if (mStock != null) {
			setTitle(mStock.getName());
			// Publishes the current stock statically so other components can read the stock this
			// screen shows.
			NonPersistentApplicationStore.sTearsheetStock = mStock;
		}

		// These lists must exist before any request finishes, since the listener and
		// handleQuotesDataSuccess use them.
		mLiveSearchRequestIds = new ArrayList<Integer>();
		mDataItems = new ArrayList<ParcelableNameValuePair>();
		FlurryManager.getSharedInstance().postEvent("viewTearsheet");
	}

	private void initializeViews() {

		Typeface robotoBold = TypeFacesManager.getIcsRobotoBold(getApplicationContext());

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is needed before adding tabs to a TabHost taken from a layout outside a
		// TabActivity.
		mTabHost.setup();

		View overviewTab = mInflater.inflate(R.layout.view_tearsheet_tab, null);
		((TextView) overviewTab.findViewById(R.id.tearsheet_tab_title)).setText("OVERVIEW");
		((TextView) overviewTab.findViewById(R.id.tearsheet_tab_title)).setTypeface(robotoBold);

		View dataTab = mInflater.inflate(R.layout.view_tearsheet_tab, null);
		((TextView) dataTab.findViewById(R.id.tearsheet_tab_title)).setText("DATA");
		((TextView) dataTab.findViewById(R.id.tearsheet_tab_title)).setTypeface(robotoBold);

		// TabManager swaps the tab fragments into the tearsheet_tab_content container.
		mTabManager = new TabManager(this, mTabHost, R.id.tearsheet_tab_content);

		mTabManager.addTab(mTabHost.newTabSpec("overview").setIndicator(overviewTab), TearsheetOverviewFragment.class,
				null);
		mTabManager.addTab(mTabHost.newTabSpec("data").setIndicator(dataTab), TearsheetDataFragment.class, null);

		// Done after both tabs are added, since selecting by tag needs the tab to exist.
		if (mCurrentTabTag != null) {
			mTabHost.setCurrentTabByTag(mCurrentTabTag);
		}

		// A quotes request is sent on every creation, including recreation.
		launchQuotesDataRequest();
	}

	private void setUpViews() {
		updateWatchlistMenuItemBasedOnType(mWatchButtonType);
	}

	private void setUpSearchView() {

		// Repeats the caller's version check, so this method is only effective on Honeycomb and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

			if (searchManager != null) {

				// Starts from this activity's searchable info, then any global searchable whose
				// suggest authority starts with "applications" replaces it, the last match
				// winning.
				List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();
				SearchableInfo info = searchManager.getSearchableInfo(getComponentName());

				for (SearchableInfo inf : searchables) {
					if (inf.getSuggestAuthority() != null && inf.getSuggestAuthority().startsWith("applications")) {
						info = inf;
					}
				}

				// info may still be null if neither lookup found anything.
				mSearchView.setSearchableInfo(info);
			}
		}

		// Submit is consumed and does nothing; results come only from live search on text change.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {

				// Clearing the field sends no request, so earlier suggestions stay in the adapter.
				if (newText.length() != 0) {
					launchLiveSearchRequestForString(newText);
				}

				// Returning false leaves SearchView's default handling of the text change in
				// place.
				return false;
			}
		});

		mSearchView.setSubmitButtonEnabled(false);

		// Starts with no cursor and an empty stock list; handleLiveSearchRequestSuccess fills it.
		mSearchAdapter = new LiveSearchCursorAdapter(this, null, 0, new ArrayList<StockMarket>());
		mSearchView.setSuggestionsAdapter(mSearchAdapter);

		mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// Collapses and clears the search view before opening a new tearsheet, so
				// returning here does not show the old query.
				mSearchView.setIconified(true);
				mSearchView.setQuery("", false);

				// The new tearsheet gets a StockMarket, so its button is derived only from the
				// user's positions.
				StockMarket stock = mSearchAdapter.getStock(position);
				Intent tearsheetIntent = new Intent(TearsheetActivity.this, TearsheetActivity.class);
				tearsheetIntent.putExtra("stockObj", stock);
				TearsheetActivity.this.startActivity(tearsheetIntent);

				return true;
			}
		});
	}

	private void checkPositionAndUpdateWatchButtonAndUpdateWatchlistId() {

		// Without user data the button keeps whatever initData or saved state gave it.
		if(NonPersistentApplicationStore.isUserDataAvailable()) {

			// 0 indicates not yet watching, -1 indicates watching
			Integer positionsObject = NonPersistentApplicationStore.dataManager.getAccount().getPositions().get(mStock.getPrefixedTicker());
			// A ticker missing from the positions map counts as 0, so it shows the watch button.
			int positions = (positionsObject != null) ? positionsObject.intValue() : 0;

			LogHelper.d("TR", "CheckPosition: " + positions);
			if(positions == 0){
				//Enable watch button
				updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_WATCH);
			}
			else if (positions == -1) {
				//Enable unwatch button
				updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
				// The watchlist entry supplies the id the unwatch request will send; if none is
				// found the previous id is kept.
				StockPortfolio stock = NonPersistentApplicationStore.dataManager.getAccount().findWatchlistStockByPrefixedTicker(mStock.getPrefixedTicker());
				if(stock != null) {
					mWatchlistId = stock.getPortfolioId();
				}
			}
			else {
				//Any other position: hide the watch/unwatch button
				updateWatchlistMenuItemVisibility(false);
			}
		}
	}

	private void handleWatchUnwatchMenuItemTouch() {

		// The button flips to watch before the request; the failure paths of the delete request
		// flip it back to unwatch.
		if (mWatchButtonType == HEADER_WATCH_BTN_TYPE_UNWATCH) {
			updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_WATCH);

			try {
				launchDeleteHoldingsFromWatchlisttRequest(mWatchlistId, mStock.getPrefixedTicker());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			// The watchlist count chooses the path: e.g. 3 opens a picker, 1 adds the stock to
			// that one watchlist, 0 creates a watchlist named "Watchlist" holding it.
			int numberOfWatchlists = NonPersistentApplicationStore.dataManager.getAccount().getWatchlists().size();

			// With several watchlists the button changes only when the user picks one in the
			// dialog.
			if (numberOfWatchlists > 1) {
				showWatchlistSelectionDialog();
			} else if (numberOfWatchlists == 1) {
				updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
				launchAddToWatchlistRequest(mStock.getPrefixedTicker(), NonPersistentApplicationStore.dataManager.getAccount().getWatchlists().get(0).getId());
			} else /* zero watchlists */ {
				updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
				launchCreateWatchlistRequest(mStock.getPrefixedTicker(), "Watchlist");
			}
		}
	}


	private void updateWatchlistMenuItemBasedOnType(final int type) {
		// The field changes at once so a quick second tap and onSaveInstanceState see the new type
		// before the action bar does.
		mWatchButtonType = type;

		// Posting with no delay runs the change later on the main thread, after the current
		// callback returns, including calls made during onCreate.
		getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				getActionBarHelper().setTearsheetWatchUnWatchButtonType(type);
			}
		}, 0);
	}

	/**
	 * Hiding does not change mWatchButtonType, so the saved state still holds the last type.
	 */
	private void updateWatchlistMenuItemVisibility(final boolean isVisible) {
		getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				getActionBarHelper().setTearsheetWatchUnWatchButtonVisibility(isVisible);
			}
		}, 0);
	}

	private void showWatchlistSelectionDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
		View dialogContent = mInflater.inflate(R.layout.dialog_select_watchlist, null);

		TextView labelTextView = (TextView)dialogContent.findViewById(R.id.dialog_select_watchlist_label);
		labelTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getApplicationContext()));

		ListView watchList = (ListView)dialogContent.findViewById(R.id.dialog_select_watchlist_list);
		// The click handler below indexes the same getWatchlists() list by position, so the
		// adapter's row order must match it.
		watchList.setAdapter(new WatchlistSelectionAdapter(this, NonPersistentApplicationStore.dataManager.getAccount().getWatchlists()));
		watchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
					// The button turns to unwatch before the add request; its failure paths turn
					// it back.
					launchAddToWatchlistRequest(mStock.getPrefixedTicker(), NonPersistentApplicationStore.dataManager.getAccount().getWatchlists().get(position).getId());
					dialog.dismiss();
				}
		});

		Button cancelBtn = (Button)dialogContent.findViewById(R.id.dialog_select_watchlist_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogContent);
		// Cancelling or touching outside closes the dialog with no request and the button
		// unchanged.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void initializeServiceHelperIfNeeded() {
		// The listener is registered once per helper instance; every launch method calls this
		// first.
		if (mServiceHelper == null) {
			mServiceHelper = RestfulServiceHelper.from(getApplicationContext());
			mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
		}
	}

	private void launchLiveSearchRequestForString(String queryString) {
		initializeServiceHelperIfNeeded();
		Bundle parameters = ServiceParameterWrapper.getParametersForLiveSearch(queryString);
		// The worker type tells the helper which kind of request this Bundle describes.
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LIVE_SEARCH);

		try {
			// With no connection a live search is dropped silently, unlike the other requests,
			// which show a toast.
			mLiveSearchRequestIds.add(mServiceHelper.launchRequest(parameters));
		} catch (NoInternetConnectionException e) {
		}
	}

	public void launchHoldingsDataRequest() {
		// The spinner is posted on; if sending fails, hideProgressIndicator is posted after it, so
		// it ends off.
		showProgressIndicatior();
		initializeServiceHelperIfNeeded();
		Bundle parameters = ServiceParameterWrapper.getParametersForOverviewData(true);
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_OVERVIEW_DATA);

		try {
			mHoldingsDataRequestId = mServiceHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			hideProgressIndicator();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	/**
	 * Its response is handled by handleStockDataSuccess, which updates mStock's price fields in
	 * place.
	 */
	public void launchStockDataRequest() {
		showProgressIndicatior();
		initializeServiceHelperIfNeeded();
		Bundle parameters = ServiceParameterWrapper.getParametersForStockData(mStock.getPrefixedTicker());
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_STOCK_DATA);

		try {
			mStockDataRequestId = mServiceHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			hideProgressIndicator();
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	/**
	 * No spinner is shown for quotes, but a missing connection still turns the refresh item off.
	 */
	private void launchQuotesDataRequest() {
		initializeServiceHelperIfNeeded();
		Bundle parameters = ServiceParameterWrapper.getParametersForQuotesData(mStock.getPrefixedTicker());
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_QUOTES);

		try {
			mQuotesDataRequestId = mServiceHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			getActionBarHelper().setRefreshActionItemState(false);
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	private void launchAddToWatchlistRequest(String prefixedTickers, String watchlistId) {

		// Set before sending, so it is set even when no connection stops the request.
		NonPersistentApplicationStore.requestDataDownload = true;
		showProgressIndicatior();
		initializeServiceHelperIfNeeded();
		Bundle parameters = ServiceParameterWrapper.getParametersForAddToWatchlist(prefixedTickers, watchlistId);
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_ADD_TO_WATCHLIST);

		try {
			mAddToWatchlistRequestId = mServiceHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			hideProgressIndicator();
			// Undoes the unwatch state set before the call.
			updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_WATCH);
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	private void launchCreateWatchlistRequest(String prefixedTickers, String watchlistName){
		showProgressIndicatior();
		initializeServiceHelperIfNeeded();
		Bundle parameters = ServiceParameterWrapper.getParametersForCreateWatchlist(prefixedTickers, watchlistName);
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CREATE_WATCHLIST);

		try {
			mCreateWatchlistRequestId = mServiceHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			hideProgressIndicator();
			// Undoes the unwatch state set before the call.
			updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_WATCH);
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	private void launchDeleteHoldingsFromWatchlisttRequest(String watchlistId, String prefixedTickers) throws JSONException {
		showProgressIndicatior();
		initializeServiceHelperIfNeeded();
		Bundle parameters = ServiceParameterWrapper.getParametersForDeleteFromWatchlist(watchlistId, prefixedTickers);
		// Removal is sent with the edit-portfolio worker type.
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_PORTFOLIO);

		try {
			mDeleteStockFromWatchlistRequestId = mServiceHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			hideProgressIndicator();
			// Restores unwatch, since the stock is still on the watchlist.
			updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
			ToastHelper.showLongToast(this, e.getMessage());
		}
	}

	private void handleLiveSearchRequestSuccess(Bundle resultData) {
		ArrayList<StockMarket> liveSearchResultStocks = resultData
				.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");

		// A null result leaves the previous suggestions.
		if (liveSearchResultStocks != null) {
			mSearchAdapter.updateItems(liveSearchResultStocks);
		}
	}

	private void handleDeleteStockFromWatchlistSuccess(Bundle resultData) {

		// prefString stays null when mStock is null; the removals below are then made with a null
		// ticker.
		String prefString = null;
		if(mStock != null) {
			prefString = mStock.getPrefixedTicker();
		}
		// Updates the local account at once so positions and gainers/losers reflect the removal
		// before the reload arrives.
		NonPersistentApplicationStore.dataManager.getAccount().getPositions().remove(prefString);
		NonPersistentApplicationStore.dataManager.getAccount().removeWatchlistTickerById(mWatchlistId, prefString);
		NonPersistentApplicationStore.dataManager.getAccount().setUpGainersAndLosers();
		launchHoldingsDataRequest(); //so that everything gets updated
		NonPersistentApplicationStore.requestDataDownload = true;
		NonPersistentApplicationStore.refreshNeededOnHomeActivity = true;
		// false makes the overview show that the stock is no longer watched.
		refreshPositionInTearsheetOverviewFragment(false);
	}

	/**
	 * Restores the unwatch button and shows the error when removing the stock from the watchlist failed.
	 */
	private void handleDeleteStockFromWatchlistFailed(Bundle resultData) {
		updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_UNWATCH);
		String message = resultData.getString("com.rallerel.rallerel.library.extra_result_data");
		// Prefers the server's message and falls back to the helper's error message when there is
		// none.
		if (message == null) {
			message = resultData.getString("com.galleren.examples.restful.errorMessage");
		}
		ToastHelper.showLongToast(this, message);
		refreshPositionInTearsheetOverviewFragment(true);

	}

	private void refreshPositionInTearsheetOverviewFragment(boolean youAreWatching) {
		// The fragment may not exist yet if its tab was never created; then nothing is refreshed.
		Fragment fragment = mTabManager.getFragmentForClass(TearsheetOverviewFragment.class);

		if (fragment != null) {
			((TearsheetOverviewFragment) fragment).refreshPositionsTextView(youAreWatching);
		}
	}

	private void handleOverviewDataSuccess(Bundle resultData) {

		Account account = resultData.getParcelable("com.rallerel.rallerel.library.extra_result_data");
		// The first load adopts the whole account; later loads keep the existing Account instance
		// and overwrite these values in it.
		if(NonPersistentApplicationStore.dataManager != null && NonPersistentApplicationStore.dataManager.getAccount() == null) {
			NonPersistentApplicationStore.dataManager.setAccount(account);
		}
		else {
			NonPersistentApplicationStore.dataManager.getAccount().setYesterdaysTotalValue(account.getYesterdaysTotalValue());
			NonPersistentApplicationStore.dataManager.getAccount().setTotalBalance(account.getTotalBalance());
			NonPersistentApplicationStore.dataManager.getAccount().setTodaysChange(account.getTodaysChange());
			NonPersistentApplicationStore.dataManager.getAccount().setTodaysChangePercent(account.getTodaysChangePercent());
			NonPersistentApplicationStore.dataManager.getAccount().setCashBalance(account.getCashBalance());

			NonPersistentApplicationStore.dataManager.getAccount().setPortfolios(account.getPortfolios());
			NonPersistentApplicationStore.dataManager.getAccount().setWatchlists(account.getWatchlists());
			NonPersistentApplicationStore.dataManager.getAccount().setPositions(account.getPositions());
		}

		// The reloaded positions decide the button and give the watchlist id, e.g. of the
		// watchlist a Watch just added the stock to or created, which the next Unwatch sends.
		checkPositionAndUpdateWatchButtonAndUpdateWatchlistId();
		// Runs after the positions check so the tabs show the reloaded stock.
		updateTearsheetStockObjectAndTearsheetTabs();
	}

	private void updateTearsheetStockObjectAndTearsheetTabs() {
		// Type 1 is re-read from the account by watchlist id and ticker, type 0 by portfolio id
		// and ticker; if no match is found, or for any other type, mStock stays as it was.
		if (mStock.getConversionType() == 1)  {
			StockWatchlist watchlistStock = NonPersistentApplicationStore.dataManager.getAccount().getStockWithWatchlistIdAndPrefixedTicker(mStock.getPortfolioId(), mStock.getPrefixedTicker());
			if(watchlistStock != null) {
				mStock = new StockPortfolio(watchlistStock);
				NonPersistentApplicationStore.sTearsheetStock = mStock;
			}
		}
		else if (mStock.getConversionType() == 0) {
			StockPortfolio portfolioStock = NonPersistentApplicationStore.dataManager.getAccount().getStockWithPortfolioIdAndPrefixedTicker(mStock.getPortfolioId(), mStock.getPrefixedTicker());
			if(portfolioStock != null) {
				mStock = portfolioStock;
				NonPersistentApplicationStore.sTearsheetStock = mStock;
			}
		}

		// Only the overview tab is refreshed, and only while it is the current tab.
		Fragment currentFragment = mTabManager.getCurrentFragment();

		if (currentFragment instanceof TearsheetOverviewFragment) {
			((TearsheetOverviewFragment) currentFragment).refreshOverview();
			((TearsheetOverviewFragment) currentFragment).refreshPositionValues(mStock);
		}

		NonPersistentApplicationStore.refreshNeededOnHomeActivity = true;
	}

	private void handleStockDataSuccess(Bundle resultData) {
		ArrayList<StockPortfolio> stocks = resultData.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");

		// Only the first returned stock is used.
		if (stocks != null && stocks.size() > 0) {
			StockPortfolio stock = stocks.get(0);
			// The ticker must match, so a response for a different stock leaves mStock untouched.
			if (mStock.getPrefixedTicker().equals(stock.getPrefixedTicker())) {
				// Cleared first so formatted values are rebuilt from the new numbers.
				mStock.resetFormattedStock();

				mStock.setTicker(stock.getTicker());
				mStock.setPrice(stock.getPrice());
				mStock.setChangeNet(stock.getChangeNet());
				mStock.setChangePercent(stock.getChangePercent());
				mStock.setTradeTime(stock.getTradeTime());
				mStock.setName(stock.getName());

				Fragment currentFragment = mTabManager.getCurrentFragment();
				if (currentFragment instanceof TearsheetOverviewFragment) {
					((TearsheetOverviewFragment) currentFragment).refreshSearchStockHeaders(mStock);
				}
			}
		}

		// The refresh item is turned off even when nothing matched.
		getActionBarHelper().setRefreshActionItemState(false);
	}

	private void handleQuotesDataSuccess(Bundle resultData) {
		ArrayList<ParcelableNameValuePair> data = resultData
				.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");

		// An empty or null result keeps the previous data.
		if (data != null && data.size() > 0) {
			// Clear and addAll keep the same list instance rather than replacing it.
			mDataItems.clear();
			mDataItems.addAll(data);
			// The data fragment is refreshed whenever it exists, even if its tab is not showing.
			Fragment dataFragment = mTabManager.getFragmentForClass(TearsheetDataFragment.class);

			if (dataFragment != null) {
				((TearsheetDataFragment) dataFragment).refresh(data);
			}
		}
	}

	private void showProgressIndicatior() {
		// Posted like the button updates, so show and hide run in the order they were called.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				getActionBarHelper().setRefreshActionItemState(true);
			}
		}, 0);
	}

	/**
	 * Queued after showProgressIndicatior, so a request that could not be sent stops the spinner.
	 */
	private void hideProgressIndicator() {
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				getActionBarHelper().setRefreshActionItemState(false);
			}
		}, 0);
	}

	/**
	 * Created with the activity, before onCreate, so the same instance is both added and later
	 * removed in onDestroy.
	 */
	private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {

		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {

			LogHelper.d("TR", "onRequestFinished called sEnabledServiceRequest is: " + mEnableServiceRequestListener);

			// While the base class flag is false, results are dropped entirely and the refresh
			// item is left as it is.
			if (mEnableServiceRequestListener) {

				// The spinner stops for any handled result; handlers that launch a holdings
				// request turn it back on through their posted runnable.
				getActionBarHelper().setRefreshActionItemState(false);

				// resultCode 0 is the helper's success, and extra_result_code 0 is the server's;
				// e.g. resultCode 0 with server code 5 shows the server message from
				// extra_result_data.
				if (mLiveSearchRequestIds.contains(requestId)) {
					if (resultCode == 0) {
						handleLiveSearchRequestSuccess(resultData);
					}
				} else if (requestId == mHoldingsDataRequestId) {
					if (resultCode == 0) {
						int serverErrorCode = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");
						if(serverErrorCode == 0) {
							handleOverviewDataSuccess(resultData);
						}
						else
						{
							RalleRelToastHelper.showLongToast(getApplicationContext(),resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
						}
					} else {
						RalleRelToastHelper.showLongToast(TearsheetActivity.this, resultData
								.getString("com.galleren.examples.restful.errorMessage"));
					}
				} else if (requestId == mStockDataRequestId) {
					if (resultCode == 0) {
						int serverErrorCode = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");
						if(serverErrorCode == 0) {
							handleStockDataSuccess(resultData);
						}
					} else {
						RalleRelToastHelper.showLongToast(TearsheetActivity.this, resultData
								.getString("com.galleren.examples.restful.errorMessage"));
					}
				} else if (requestId == mQuotesDataRequestId) {
					if (resultCode == 0) {
						int serverErrorCode = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");
						if(serverErrorCode == 0) {
							handleQuotesDataSuccess(resultData);
						}
					} else {
						RalleRelToastHelper.showLongToast(TearsheetActivity.this, resultData
								.getString("com.galleren.examples.restful.errorMessage"));
					}
				}	else if (requestId == mAddToWatchlistRequestId || requestId == mCreateWatchlistRequestId) {
					if (resultCode == 0) {
						int serverErrorCode = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");
						if(serverErrorCode == 0) {
							// The holdings reload re-derives the button and the watchlist id from
							// the new positions.
							launchHoldingsDataRequest(); //so that everything gets updated
							NonPersistentApplicationStore.requestDataDownload = true;
							refreshPositionInTearsheetOverviewFragment(true);
						}
						else {
							// The server refused, so the button returns to watch.
							updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_WATCH);
							RalleRelToastHelper.showLongToast(getApplicationContext(), resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
						}
					}
					else {
						updateWatchlistMenuItemBasedOnType(HEADER_WATCH_BTN_TYPE_WATCH);
						RalleRelToastHelper.showLongToast(TearsheetActivity.this, resultData
								.getString("com.galleren.examples.restful.errorMessage"));
					}
				} else if (requestId == mDeleteStockFromWatchlistRequestId) {
					if (resultCode == 0) {
						int serverErrorCode = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");
						if (serverErrorCode == 0) {
							// The holdings reload is sent before the local removal in
							// handleDeleteStockFromWatchlistSuccess.
							launchHoldingsDataRequest(); //so that everything gets updated
							NonPersistentApplicationStore.requestDataDownload = true;
							handleDeleteStockFromWatchlistSuccess(resultData);
						} else
						{
							handleDeleteStockFromWatchlistFailed(resultData);
						}
					}
					else {
						// A transport failure gets the same handling as a server refusal.
						handleDeleteStockFromWatchlistFailed(resultData);
					}
				}
			}
		}
	};
}
