/*
 * Runs the portfolio home screen: a pager of five pages (Advice, Movers, Overview, Holdings,
 * Analytics) with tabs, a live stock search, a loading overlay and menu actions. Data flows from
 * launchOverviewDataRequest through RestfulServiceHelper to mOnRequestFinishedListener, which
 * routes each result by its stored request id. A successful overview stores the Account in
 * NonPersistentApplicationStore.dataManager, refreshes the fragments, then requests chart images
 * and the chart JavaScript, CSS and HTML text. Decoded chart bitmaps go into a static LruCache,
 * kept in a RetainFragment, that fragments read through getBitmapFromMemoryCache. The cache must
 * be built before any chart result arrives, and the service listener is removed on destroy or
 * sign-out.
 */
package com.rallerel.rallerel.ui.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.astuetz.viewpagertabs.ViewPagerTabs;
import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.actionbarcompat.ActionBarCallbacks;
import com.rallerel.rallerel.actionbarcompat.ActionBarHelperBase;
import com.rallerel.rallerel.adapters.LiveSearchCursorAdapter;
import com.rallerel.rallerel.adapters.RalleRelBaseActivityPagerAdapter;
import com.rallerel.rallerel.library.constants.StorageConstants;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.AnalyticsChartData;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.ui.activities.myportfolio.MyPortfolioActivity;
import com.rallerel.rallerel.ui.fragments.RetainFragment;
import com.rallerel.rallerel.ui.fragments.RalleRelFragment;
import com.rallerel.rallerel.ui.settings.SettingsActivity;
import com.rallerel.rallerel.ui.tearsheet.TearsheetActivity;
import com.rallerel.rallerel.utils.DisplayUtils;
import com.rallerel.rallerel.utils.LogoutHelper;
import com.rallerel.rallerel.utils.MainNonPersistentApplicationStore;
import com.rallerel.rallerel.utils.NotificationsHelper;
import com.rallerel.rallerel.utils.RalleRelToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Key Home Activity in the Application
 * 
 *         It contains various Activity-wide constants for the pager tabs
 *         (Advice, Movers, Overview, Holdings, Analytics)
 * 
 */
public class HomeActivity extends RalleRelActionBarActivity {

    /**
     * Pager positions of the five pages, used with setCurrentItem and instantiateItem and as
     * values of the "defaultPageIndex" extra; the adapter's tab titles come from a string array
     * and must follow the same order.
     */
    public static final int    PAGER_INDEX_ADVICE    = 0;
    public static final int    PAGER_INDEX_MOVERS    = 1;
    public static final int    PAGER_INDEX_OVERVIEW  = 2;
    public static final int    PAGER_INDEX_HOLDINGS  = 3;
    public static final int    PAGER_INDEX_ANALYTICS = 4;
    /**
     * Cache key of the fallback bitmap that is copied into any chart slot whose image could not be
     * obtained.
     */
    private static final String CHART_UNAVAILABLE_TAG="chartUnavailable";
    

    private ViewPager           mBasePager;
    private ViewPagerTabs	    mBasePagerTabs;
    private RalleRelBaseActivityPagerAdapter mPagerAdapter;
    /**
     * Page selected when the views are set up; onCreate and onNewIntent replace it with the
     * "defaultPageIndex" extra, falling back to Overview when the key is absent.
     */
    private int                 mDefaultPagerIndex    = PAGER_INDEX_OVERVIEW;

    private View                mLoadingView;
    private LiveSearchCursorAdapter mSearchAdapter;

    /**
     * Holds the id of every live search launched, so a late answer to an earlier query is still
     * recognised and shown.
     */
    private ArrayList<Integer>  mLiveSearchRequestIds;
    /**
     * Each of these holds only the id of the latest launch of its kind; an answer to an older
     * launch whose id was overwritten matches no branch in the listener and is dropped.
     */
    private int                 mOverviewDataRequestId;
    private int                 mDownloadImageChartsId;
    private int                 mDownloadJavascriptRequestId;
    private int                 mDownloadSVGCSSRequestId;
    private int                 mDownloadSVGHTMLRequestId;

    /**
     * Static, so the measurements are shared by every instance and survive recreation; 0 in both
     * height and width means the screen has not been measured yet.
     */
    private static int          mScreenHeight         = 0;
    private static int          mScreenWidth          = 0;
    private static int          m180dip               = 0;
    private static Display      mDisplay;

    private SearchView          mSearchView;
    private Typeface            mRobotoBold;
    private LayoutInflater      mInflater;
    /**
     * Static so getBitmapFromMemoryCache works without an instance; the same object is also parked
     * in a RetainFragment so a recreated activity picks up the existing cache.
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    /**
     * UI Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass must run before setContentView and before getActionBarHelper is used
        // later in setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // Kept for inflating the sign-out dialog layout.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRobotoBold = TypeFacesManager.getIcsRobotoBold(HomeActivity.this);

        NotificationsHelper.setupPushNotification();

        // May start EduActivity over this screen on first run; the preference flag it sets keeps
        // it from showing again.
        checkEduScreenHasBeenDisplayedAtFirstTime();

        // Extras are read before setUpViewComponents so the requested page is the one selected at
        // startup.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mDefaultPagerIndex = extras.getInt("defaultPageIndex",
                    PAGER_INDEX_OVERVIEW);
        }

        // Order matters: the cache must exist before chart results use CHART_UNAVAILABLE_TAG, and
        // the adapter built in initializeDataComponents must exist before setUpViewComponents
        // hands it to the pager.
        initializeBitmapMemoryCache();
        initializeDataComponents();

        initializeViewComponents();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // ACTION_VIEW intents are ignored entirely, without the super call; any other intent with
        // extras scrolls to the page in "defaultPageIndex" (Overview if absent), while one without
        // extras leaves the page unchanged.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            super.onNewIntent(intent);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                mDefaultPagerIndex = extras.getInt("defaultPageIndex",
                        PAGER_INDEX_OVERVIEW);

                mBasePager.setCurrentItem(
                		extras.getInt("defaultPageIndex",
                						PAGER_INDEX_OVERVIEW)
                		, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // The inline SearchView exists only from Honeycomb on; older devices never get
        // mSearchView, so the search menu item opens SearchActivity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MenuItem item = menu.findItem(R.id.menu_search);
            mSearchView = (SearchView) item.getActionView();
            setUpSearchView();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags live in the static store and are set outside this class; each is cleared
        // before acting so one request triggers one refresh or download.
        if (NonPersistentApplicationStore.refreshNeededOnHomeActivity) {
            NonPersistentApplicationStore.refreshNeededOnHomeActivity = false;
            refreshPagerFragments();
        }
        if (NonPersistentApplicationStore.requestDataDownload) {
            NonPersistentApplicationStore.requestDataDownload = false;
            launchOverviewDataRequest();
        }
        // Once an account is held the loading overlay is hidden, e.g. when returning to a screen
        // whose data was fetched earlier.
        if ((NonPersistentApplicationStore.dataManager != null)&&(NonPersistentApplicationStore.dataManager.getAccount() != null)) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is built from the application context and the listener refers back to this
        // activity, so it is detached here to stop results reaching a destroyed screen.
        if (mServiceHelper != null && mOnRequestFinishedListener != null) {
            mServiceHelper.removeOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    private void initializeDataComponents() {
        mLiveSearchRequestIds = new ArrayList<Integer>();
        // The tab titles come from R.array.scrollable_tab_titles; fragments are looked up later
        // through instantiateItem on this adapter rather than being held here.
        mPagerAdapter = new RalleRelBaseActivityPagerAdapter(getSupportFragmentManager() ,
        		getResources().getStringArray(R.array.scrollable_tab_titles));
    }

    private void initializeViewComponents() {
        // Set up the action bar.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            ((ActionBarHelperBase) getActionBarHelper()).setActionBarCallback(mActionBarCallbacks);
        }else{
            // Honeycomb and later use the platform action bar with a fixed title; older devices
            // route title events through ActionBarHelperBase to mActionBarCallbacks.
            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getActionBar().setTitle("Portfolio");
            getActionBar().setDisplayShowTitleEnabled(true);
        }

        mBasePagerTabs = (ViewPagerTabs) findViewById(R.id.tabs);
        mBasePager = (ViewPager) findViewById(R.id.base_activity_pager);

        // The overlay covers the pager until an account exists; refreshPagerFragments and onResume
        // hide it.
        mLoadingView = findViewById(R.id.home_loading_view);

        setUpViewComponents();
    }

    /**
     * Sets up the pager, its tabs and the loading view
     */
    private void setUpViewComponents() {
        // The adapter must be set on the pager before the tabs are bound to it, since the tabs
        // read their pages from the pager.
        mBasePager.setAdapter(mPagerAdapter);
        mBasePagerTabs.setViewPager(mBasePager);

        mBasePagerTabs.setExternalOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int newPageIndex) {
                // Every page change first updates the quotes/values menu item, then, if the shared
                // analytics manager exists, posts one event named after the page; the literal
                // indices 0 to 4 match the PAGER_INDEX constants.
                manageQuotesValuesButtonVisibilityAndStateOnPageChange(newPageIndex);
                if(FlurryManager.getSharedInstance()!=null){
                    if(newPageIndex==1){
                        FlurryManager.getSharedInstance().postEvent("viewMovers");
                    }else if(newPageIndex==0){
                        FlurryManager.getSharedInstance().postEvent("viewAdvice");
                    }else if(newPageIndex==4){
                        FlurryManager.getSharedInstance().postEvent("viewAnalytics");
                    }else if(newPageIndex==3){
                        FlurryManager.getSharedInstance().postEvent("viewHoldings");
                    }else if(newPageIndex==2){
                        FlurryManager.getSharedInstance().postEvent("viewOverview");
                    }
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // The page listener posts the initial event when the page changes here; "viewOverview" is
        // posted directly only when Overview was already the selected page.
        boolean pageChanges = mBasePager.getCurrentItem() != mDefaultPagerIndex;
        mBasePager.setCurrentItem(mDefaultPagerIndex,true);
        if(!pageChanges && mDefaultPagerIndex == PAGER_INDEX_OVERVIEW && FlurryManager.getSharedInstance()!=null){
            FlurryManager.getSharedInstance().postEvent("viewOverview");
        }


        // Only the typefaces are set here; which of the progress views and the button are visible
        // is changed by showLoadingView and showTryAgainButton.
        final TextView progressLabel = (TextView) mLoadingView.findViewById(R.id.loading_text_indicator);
        progressLabel.setTypeface(mRobotoBold);
        final Button tryAgainButton = (Button) mLoadingView.findViewById(R.id.loading_try_again_button);
        tryAgainButton.setTypeface(mRobotoBold);
        
        // The first overview download starts only when no account is held yet; otherwise the data
        // already in the static store is shown as it is.
        if ((NonPersistentApplicationStore.dataManager == null)||(NonPersistentApplicationStore.dataManager.getAccount() == null)) {
            launchOverviewDataRequest();
        }
    }

    /**
     * Sets up the search view to be properly constructed and ready to use 
     */
    private void setUpSearchView() {
        // Starts with no cursor and an empty stock list; handleLiveSearchRequestSuccess fills it,
        // and closing the search or clicking a suggestion empties it.
        mSearchAdapter = new LiveSearchCursorAdapter(this, null, 0, new ArrayList<StockMarket>());

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so pressing enter triggers nothing
                // beyond the suggestions already shown.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the field launches nothing, and each non-empty change launches its own
                // request: typing "abc" sends three, for "a", "ab" and "abc".
                if (newText.length() != 0) {
                    launchLiveSearchRequestForString(newText);
                }
                return false;
            }
        });

        SearchManager searchManager = (SearchManager) this.getSystemService(SEARCH_SERVICE);
        if (searchManager != null) {
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

            // Starts from this activity's own searchable info; any globally searchable entry whose
            // suggest authority begins with "applications" replaces it, the last such entry
            // winning, and with no match the own info is kept.
            SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
            for (SearchableInfo inf : searchables) {
                if (inf.getSuggestAuthority() != null && inf.getSuggestAuthority().startsWith("applications")) {
                    info = inf;
                }
            }
            mSearchView.setSearchableInfo(info);
        }

        // The close listener is only installed on API 14 and later; there, closing the search
        // empties the suggestion list.
        if (Build.VERSION.SDK_INT >= 14){
			mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					if (mSearchAdapter != null) {
						mSearchAdapter.clearItems();
					}
					return false;
				}
			});
		}

        mSearchView.setSuggestionsAdapter(mSearchAdapter);
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// Without user data the click is still consumed (true is returned) but nothing
				// opens.
				if(MainNonPersistentApplicationStore.isUserDataAvailable()){
					// The position indexes the adapter's current stock list, which
					// handleLiveSearchRequestSuccess last replaced.
					final StockMarket stock = mSearchAdapter.getStock(position);

					// The selected stock travels to TearsheetActivity under the "stockObj" extra.
					Intent activityIntent = new Intent(HomeActivity.this, TearsheetActivity.class);
					activityIntent.putExtra("stockObj", stock);
					startActivity(activityIntent);
					// The search is collapsed and its query emptied so coming back shows no stale
					// text; on API 14 and later the suggestions are also cleared and the list
					// redrawn.
					mSearchView.setIconified(true);
					mSearchView.setQuery("", false);
					if (Build.VERSION.SDK_INT >= 14){
						mSearchView.onActionViewCollapsed();
						if(mSearchAdapter != null){
							mSearchAdapter.clearItems();
							mSearchAdapter.notifyDataSetChanged();
						}
					}
				}
				return true;
			}
        });
    }

    @SuppressLint("NewApi")
	private void showTryAgainButton() {
        // Switches the overlay to its error state: progress and label hidden, retry button shown.
        final ProgressBar progressIndicator = (ProgressBar) mLoadingView.findViewById(R.id.loading_progress_indicator);
        progressIndicator.setVisibility(View.GONE);
        final TextView progressLabel = (TextView) mLoadingView.findViewById(R.id.loading_text_indicator);
        progressLabel.setVisibility(View.GONE);
        final Button tryAgainButton = (Button) mLoadingView.findViewById(R.id.loading_try_again_button);
        tryAgainButton.setTypeface(mRobotoBold);
        
        tryAgainButton.setVisibility(View.VISIBLE);
        // A new click listener replaces the previous one on every call; a click restores the
        // progress state and relaunches the overview download, which may end here again on
        // failure.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressIndicator.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.GONE);
                launchOverviewDataRequest();
            }
        });
    }

    /**
     * Reverse of showTryAgainButton: progress and label visible, retry button hidden; unlike that
     * method it installs no listener.
     */
    private void showLoadingView() {
        final ProgressBar progressIndicator = (ProgressBar) mLoadingView.findViewById(R.id.loading_progress_indicator);
        progressIndicator.setVisibility(View.VISIBLE);
        final TextView progressLabel = (TextView) mLoadingView.findViewById(R.id.loading_text_indicator);
        progressLabel.setVisibility(View.VISIBLE);
        final Button tryAgainButton = (Button) mLoadingView.findViewById(R.id.loading_try_again_button);
        tryAgainButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case except search without user data falls through to the superclass, whose result
        // is returned; that one case returns true without calling it.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button always returns to Overview.
                mBasePager.setCurrentItem(PAGER_INDEX_OVERVIEW, true);
                break;
            case R.id.menu_refresh:
                // If the overlay is still up, for instance showing the retry button after a
                // failure, it goes back to its progress state before the new download starts.
                if (HomeActivity.this.mLoadingView != null && HomeActivity.this.mLoadingView.getVisibility() == View.VISIBLE) {
                    this.showLoadingView();
                }
                launchOverviewDataRequest();
                break;
            case R.id.menu_quote_value_switcher:
                // Flips the quotes/values state of the current page; see
                // changeQuotesValuesButtonState.
                changeQuotesValuesButtonState();
                break;
            case R.id.menu_search:
            	// Search needs loaded user data; on Honeycomb and later SearchActivity opens only
            	// if no inline SearchView was built in onCreateOptionsMenu.
            	if(MainNonPersistentApplicationStore.isUserDataAvailable()){
            		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            			Intent activityIntent = new Intent(HomeActivity.this, SearchActivity.class);
            			startActivity(activityIntent);
            		} else {
            			// When the inline SearchView exists, it is used and SearchActivity is not
            			// opened.
            			if (mSearchView == null) {
            				Intent activityIntent = new Intent(HomeActivity.this, SearchActivity.class);
            				startActivity(activityIntent);
            			}
            		}
            	} else {
            		return handled;
            	}
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_signout:
                // The dialog asks for confirmation; the sign-out happens only on its yes button.
                this.showSignOutDialog();
                break;

            default:
                break;
        }
        // The superclass sees every item, including ones already handled above.
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Registered with ActionBarHelperBase on pre-Honeycomb devices; selecting the title does
     * nothing.
     */
    private ActionBarCallbacks mActionBarCallbacks = new ActionBarCallbacks() {
		@Override
		public void onTitleSelected() {
		}
    };

    private void manageQuotesValuesButtonVisibilityAndStateOnPageChange(final int currentPageIndex) {
        // Only Holdings and Movers show the quotes/values switcher: index 3 or 1 gives true, 0, 2
        // or 4 gives false.
        boolean isVisible = currentPageIndex == PAGER_INDEX_HOLDINGS ? true : currentPageIndex == PAGER_INDEX_MOVERS ? true : false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final boolean finalVisible = isVisible;

            Runnable resetAction = new Runnable() {
                @Override
                public void run() {
                    getActionBarHelper().setQuotesAndValuesActionItemVisibility(finalVisible);
                    if (finalVisible) {
                        restoreQuotesValuesChangeOnGUI(currentPageIndex);
                    }
                }
            };

            // On Honeycomb and later the update is posted to the decor view with a 10 ms delay, so
            // it runs later on the UI thread rather than inside the page-change callback; older
            // devices apply it at once.
            getWindow().getDecorView().postDelayed(resetAction, 10);

        } else {
            this.getActionBarHelper().setQuotesAndValuesActionItemVisibility(isVisible);
            if (isVisible) {
                restoreQuotesValuesChangeOnGUI(currentPageIndex);
            }
        }
    }

    /**
     * Toggles the stored display state of the visible page and then reapplies it; on pages other
     * than Holdings and Movers nothing is toggled, but the menu drawable is still reset.
     */
    private void changeQuotesValuesButtonState() {
        if (mBasePager != null) {
            int currentPageIndex = mBasePager.getCurrentItem();

            if (currentPageIndex == PAGER_INDEX_HOLDINGS) {
                // Precondition: NonPersistentApplicationStore.dataManager must be non-null, since
                // only the account is checked before it is dereferenced.
                if (NonPersistentApplicationStore.dataManager.getAccount() != null) {
                    int prevState = NonPersistentApplicationStore.dataManager.getAccount().getHoldingsQuotesValuesToggleState();
                    // Only TYPE_STOCK_QUOTES_VALUE flips to TYPE_STOCK_VALUE_VALUE. Any other stored
                    // value, including one never set, flips to TYPE_STOCK_QUOTES_VALUE.
                    if (prevState == StorageConstants.TYPE_STOCK_QUOTES_VALUE) {
                        NonPersistentApplicationStore.dataManager.getAccount().setHoldingsQuotesValuesToggleState(StorageConstants.TYPE_STOCK_VALUE_VALUE);
                    } else {
                        NonPersistentApplicationStore.dataManager.getAccount().setHoldingsQuotesValuesToggleState(StorageConstants.TYPE_STOCK_QUOTES_VALUE);
                    }
                }
            } else if (currentPageIndex == PAGER_INDEX_MOVERS) {
                if (NonPersistentApplicationStore.dataManager.getAccount() != null) {
                    // Same toggle rule as Holdings, applied to the separate Movers state stored on
                    // the Account.
                    int prevState = NonPersistentApplicationStore.dataManager.getAccount().getMoversQuotesValuesToggleState();
                    if (prevState == StorageConstants.TYPE_STOCK_QUOTES_VALUE) {
                        NonPersistentApplicationStore.dataManager.getAccount().setMoversQuotesValuesToggleState(StorageConstants.TYPE_STOCK_VALUE_VALUE);
                    } else {
                        NonPersistentApplicationStore.dataManager.getAccount().setMoversQuotesValuesToggleState(StorageConstants.TYPE_STOCK_QUOTES_VALUE);
                    }
                }
            }

            // Reapplies the state to both the menu drawable and the visible fragment, whatever
            // branch ran.
            restoreQuotesValuesChangeOnGUI(currentPageIndex);
        }
    }

    /**
     * Reads the stored state of the given page and pushes it to the menu drawable and to that
     * page's fragment; with no account nothing happens.
     */
    private void restoreQuotesValuesChangeOnGUI(final int currentPageIndex) {
        if (NonPersistentApplicationStore.dataManager.getAccount() != null) {
            // Pages other than Movers and Holdings fall back to TYPE_STOCK_VALUE_VALUE, and no
            // fragment is switched for them.
            int state = StorageConstants.TYPE_STOCK_VALUE_VALUE;
            if (currentPageIndex == PAGER_INDEX_MOVERS) {
                state = NonPersistentApplicationStore.dataManager.getAccount().getMoversQuotesValuesToggleState();
            } else if (currentPageIndex == PAGER_INDEX_HOLDINGS) {
                state = NonPersistentApplicationStore.dataManager.getAccount().getHoldingsQuotesValuesToggleState();
            }

            // On Honeycomb and later the drawable swap is posted with zero delay, so it runs after
            // the current UI work instead of immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                final int finalState = state;

                Runnable resetAction = new Runnable() {
                    @Override
                    public void run() {
                        getActionBarHelper().switchQuotesAndValuesActionItemDrawable(finalState);
                    }
                };
                getWindow().getDecorView().postDelayed(resetAction, 0);

            } else {
                this.getActionBarHelper().switchQuotesAndValuesActionItemDrawable(state);
            }

            if (currentPageIndex == PAGER_INDEX_MOVERS) {
                // instantiateItem gives the fragment the adapter holds for that position; a
                // NullPointerException from the switch is caught and dropped, leaving that
                // fragment as it was.
                if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_MOVERS) != null) {
                    try {
                        ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_MOVERS)).switchBetweenQuotesAndValues(state);
                    } catch (NullPointerException e) {
                        // ignore NPE as this it's not a threating for us
                    }
                }
            } else if (currentPageIndex == PAGER_INDEX_HOLDINGS) {
                // Same as Movers, for the Holdings fragment.
                if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_HOLDINGS) != null) {
                    try {
                        ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_HOLDINGS))
                                .switchBetweenQuotesAndValues(state);
                    } catch (NullPointerException e) {
                        // ignore NPE as this it's not a threating for us
                    }
                }
            }
        }
    }

    /**
     * Stops the refresh indicator by posting to the decor view, so it runs on the UI thread after
     * the current work.
     */
    private void cancelRefreshProgressAnimation() {
        Runnable resetAction = new Runnable() {
            @Override
            public void run() {
                getActionBarHelper().setRefreshActionItemState(false);
            }
        };
        getWindow().getDecorView().postDelayed(resetAction, 0);
    }

    /**
     * Service request for data
     */

    private RestfulServiceHelper mServiceHelper;
    /**
     * Dispatches every finished request by id. When mEnableServiceRequestListener is false, all
     * results are dropped; live search ids are tested first, then the single overview, image chart
     * and component ids in turn.
     */
    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {
        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            if (mEnableServiceRequestListener) {
                // Failed live searches are ignored, leaving the previous suggestions in place.
                if (mLiveSearchRequestIds.contains(requestId)) {
                    if (resultCode == 0) {
                        handleLiveSearchRequestSuccess(resultData);
                    } else {
                        // ignore
                    }
                } else if(requestId == mOverviewDataRequestId){
                    // The refresh indicator stops for every overview result, successful or not.
                    getActionBarHelper().setRefreshActionItemState(false);
                    if (resultCode == 0) {
                        // Success needs both the outer result code and the inner extra result code
                        // to be 0. If the outer is 0 but the inner is not, the error message and
                        // the try-again button are shown.
                        if(resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0){
                            handleOverviewDataSuccess(resultData);
                        } else {
                            // On an inner failure the message comes from extra_result_data, while
                            // an outer failure below uses the errorMessage key; both end with the
                            // retry button.
                            RalleRelToastHelper.showLongToast(HomeActivity.this, 
                            		resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
                            showTryAgainButton();
                        }
                    } else {
                        RalleRelToastHelper.showLongToast(HomeActivity.this, 
                        		resultData.getString("com.galleren.examples.restful.errorMessage"));
                        showTryAgainButton();
                    }
                } else if(requestId == mDownloadImageChartsId){
                	getActionBarHelper().setRefreshActionItemState(false);
                    if (resultCode == 0) {
                        // A failed image chart request fills all six chart keys with the fallback
                        // bitmap, so the Analytics and Overview pages still have something to
                        // draw.
                        handleImageChartDataSuccess(resultData);
                    } else {
                    	addChartUnavailableImagesForRequestError();
                    	refreshFragmentsWithCharts();
                    }
                } else if(requestId == mDownloadJavascriptRequestId){
                    getActionBarHelper().setRefreshActionItemState(false);
                    if (resultCode == 0) {
                        // A null or empty body leaves the stored script untouched; the URL is
                        // saved only when user data is present, and
                        // launchJavascriptDownloadRequest compares against that saved URL next
                        // time.
                        String javaScriptValue = resultData.getString("com.rallerel.rallerel.library.extra_result_data");
                        if((javaScriptValue != null)&&(javaScriptValue.length() > 0)){
                            SharedPreferencesWrapper.setJavaScript(javaScriptValue);
                            if(MainNonPersistentApplicationStore.isUserDataAvailable()){
                            	SharedPreferencesWrapper.setJavaScriptUrl(NonPersistentApplicationStore.dataManager.getAccount().getChartsJavascriptUrl());
                            }
                        }
                    } else {
                        // ignore
                    }
                } else if(requestId == mDownloadSVGCSSRequestId){
                    getActionBarHelper().setRefreshActionItemState(false);
                    if (resultCode == 0) {
                        // Same storing rule as the JavaScript branch, for the chart CSS and its
                        // URL.
                        String value = resultData.getString("com.rallerel.rallerel.library.extra_result_data");
                        if((value != null)&&(value.length() > 0)){
                            SharedPreferencesWrapper.setSVGChartCSS(value);
                            if(MainNonPersistentApplicationStore.isUserDataAvailable()){
                            	SharedPreferencesWrapper.setSVGChartCSSUrl(NonPersistentApplicationStore.dataManager.getAccount().getSVGChartCSSUrl());
                            }
                        }
                    } else {
                        // ignore
                    }
                } else if(requestId == mDownloadSVGHTMLRequestId){
                    getActionBarHelper().setRefreshActionItemState(false);
                    if (resultCode == 0) {
                        // Same storing rule again, for the chart HTML and its URL.
                        String value = resultData.getString("com.rallerel.rallerel.library.extra_result_data");
                        if((value != null)&&(value.length() > 0)){
                            SharedPreferencesWrapper.setSVGChartHTML(value);
                            if(MainNonPersistentApplicationStore.isUserDataAvailable()){
                            	SharedPreferencesWrapper.setSVGChartHTMLUrl(NonPersistentApplicationStore.dataManager.getAccount().getSVGChartHTMLUrl());
                            }
                        }
                    } else {
                        // ignore
                    }
                }

            }
        }
    };

    /**
     * Public entry points for the hosted fragments to switch pages with a smooth scroll: Advice,
     * Movers and Holdings respectively.
     */
    public void seeAllAdviceSelected() {
    	mBasePager.setCurrentItem(PAGER_INDEX_ADVICE, true);
    }

    public void seeAllMoversSelected() {
    	mBasePager.setCurrentItem(PAGER_INDEX_MOVERS, true);
    }

    public void accountDetailsSelected() {
    	mBasePager.setCurrentItem(PAGER_INDEX_HOLDINGS, true);
    }

    /**
     * Built lazily on first use; the listener is added only when the helper is created, so it is
     * registered once per helper.
     */
    private void initializeServiceHelperIfNeeded() {
        if (mServiceHelper == null) {
            mServiceHelper = RestfulServiceHelper.from(getApplicationContext());
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    private void launchLiveSearchRequestForString(String queryString) {
        initializeServiceHelperIfNeeded();
        // Each launcher tags its bundle with a worker type before launching; the helper returns
        // the id that the listener later matches.
        Bundle parameters = ServiceParameterWrapper.getParametersForLiveSearch(queryString);
        // Each launcher tags its bundle with a worker type number. The three chart component
        // downloads share EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML.
        parameters.putInt("com.galleren.examples.restful.workerType",RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LIVE_SEARCH);
        // Without a connection a toast is shown and no id is recorded, so the suggestions stay as
        // they were.
        try {
            mLiveSearchRequestIds.add(mServiceHelper.launchRequest(parameters));
        } catch (NoInternetConnectionException e) {
            ToastHelper.showLongToast(HomeActivity.this, e.getMessage());
        }
    }

    /**
     * Public so other code can trigger a reload; the refresh indicator starts first, and if
     * launching fails for lack of connection it is stopped again and the retry button shown.
     */
    public void launchOverviewDataRequest() {
        getActionBarHelper().setRefreshActionItemState(true);
        initializeServiceHelperIfNeeded();
        Bundle parameters = ServiceParameterWrapper.getParametersForOverviewData(false);
        parameters.putInt("com.galleren.examples.restful.workerType",RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_OVERVIEW_DATA);
        try {
            // Overwrites the previous overview id, so only the most recent overview request is
            // handled.
            mOverviewDataRequestId = mServiceHelper.launchRequest(parameters);
        } catch (NoInternetConnectionException e) {
            getActionBarHelper().setRefreshActionItemState(false);
            showTryAgainButton();
            ToastHelper.showShortToast(HomeActivity.this, e.getMessage());
        }
    }
    
    /**
     * The three components are checked and downloaded independently; any of them may be skipped
     * while others are fetched.
     */
    private void launchDownloadForAllChartComponentsIfNeeded() {
    	launchJavascriptDownloadRequest();
    	launchSVGCSSDownloadRequest();
    	launchSVGHTMLDownloadRequest();
    }
    
    private void launchJavascriptDownloadRequest() {
    	// Precondition: dataManager and its account must be non-null; handleOverviewDataSuccess
    	// calls this only after storing a non-null account.
    	String currentUrl = NonPersistentApplicationStore.dataManager.getAccount().getChartsJavascriptUrl();
    	LogHelper.d("Chart","LaunchJSURL: "+currentUrl);
    	// Downloads when the account URL is non-empty and either differs, ignoring case, from the
    	// saved URL or the saved script is null or at most one character; e.g. same URL but saved
    	// script "x" still downloads.
    	if((currentUrl != null)&&(currentUrl.length() > 0)){
	    	if(!currentUrl.equalsIgnoreCase(SharedPreferencesWrapper.getJavaScriptUrl())||
	    			(SharedPreferencesWrapper.getJavaScript() == null)||(SharedPreferencesWrapper.getJavaScript().length() <= 1)){
	            initializeServiceHelperIfNeeded();
	            Bundle parameters = ServiceParameterWrapper.getParametersForGettingChartComponentsJSCSSHTML(currentUrl);
	            parameters.putInt("com.galleren.examples.restful.workerType",RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML);
	            // A missing connection is swallowed here, keeping whatever script is already
	            // saved.
	            try {
	                mDownloadJavascriptRequestId = mServiceHelper.launchRequest(parameters);
	            } catch (NoInternetConnectionException e) {
	                // Do Nothing
	            }
	    	}	
    	}
    }
    
    private void launchSVGCSSDownloadRequest() {
    	// Same download rule as the JavaScript request, checked against the saved CSS URL and
    	// text.
    	String currentUrl = NonPersistentApplicationStore.dataManager.getAccount().getSVGChartCSSUrl();
    	LogHelper.d("Chart","LaunchCSSURL: "+currentUrl);
    	if((currentUrl != null)&&(currentUrl.length() > 0)){
	    	if(!currentUrl.equalsIgnoreCase(SharedPreferencesWrapper.getSVGChartCSSUrl())||
	    			(SharedPreferencesWrapper.getSVGChartCSS() == null)||(SharedPreferencesWrapper.getSVGChartCSS().length() <= 1)){
	            initializeServiceHelperIfNeeded();
	            Bundle parameters = ServiceParameterWrapper.getParametersForGettingChartComponentsJSCSSHTML(currentUrl);
	            parameters.putInt("com.galleren.examples.restful.workerType",RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML);
	            try {
	                mDownloadSVGCSSRequestId = mServiceHelper.launchRequest(parameters);
	                LogHelper.d("Chart","LaunchCSS requestId: "+mDownloadSVGCSSRequestId);
	            } catch (NoInternetConnectionException e) {
	                // Do Nothing
	            }
	    	}	
    	}
    }
    
    private void launchSVGHTMLDownloadRequest() {
    	// Same download rule again, checked against the saved HTML URL and text.
    	String currentUrl = NonPersistentApplicationStore.dataManager.getAccount().getSVGChartHTMLUrl();
    	LogHelper.d("Chart","LaunchHTMLURL: "+currentUrl);
    	if((currentUrl != null)&&(currentUrl.length() > 0)){
	    	if(!currentUrl.equalsIgnoreCase(SharedPreferencesWrapper.getSVGChartHTMLUrl())||
	    			(SharedPreferencesWrapper.getSVGChartHTML() == null)||(SharedPreferencesWrapper.getSVGChartHTML().length() <= 1)){
	            initializeServiceHelperIfNeeded();
	            Bundle parameters = ServiceParameterWrapper.getParametersForGettingChartComponentsJSCSSHTML(currentUrl);
	            parameters.putInt("com.galleren.examples.restful.workerType",RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_CHART_COMPONENTS_CSS_JS_HTML);
	            try {
	                mDownloadSVGHTMLRequestId = mServiceHelper.launchRequest(parameters);
	                LogHelper.d("Chart","LaunchHTML requestId: "+mDownloadSVGHTMLRequestId);
	            } catch (NoInternetConnectionException e) {
	                // Do Nothing
	            }
	    	}
    	}
    }
    
    /**
     * Asks the service to render the chart images from the account's JSON strings and chart script
     * URL, one image per entry in the size list.
     */
    private void sendImageChartRequest() {
    	initializeServiceHelperIfNeeded();
    	// Must run before getwidthHeightObjectList, which reads mScreenWidth; it measures only
    	// once per process.
    	initializeScreenSizeParams();
    	Bundle parameters = 
    	ServiceParameterWrapper.getParametersForGettingImageCharts(
    		NonPersistentApplicationStore.dataManager.getAccount().getChartsJavascriptUrl(),
    			NonPersistentApplicationStore.dataManager.getAccount().getAnalyticsJsonResponseString(), 
    			getwidthHeightObjectList(),
    			NonPersistentApplicationStore.dataManager.getAccount().getPerformanceChartJsonResponseString() 
    			);
    	parameters.putInt("com.galleren.examples.restful.workerType",RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_DOWNLOAD_IMAGE_CHARTS);
    	try{
    		mDownloadImageChartsId = mServiceHelper.launchRequest(parameters);
    	}catch (NoInternetConnectionException e) {
            ToastHelper.showLongToast(HomeActivity.this, e.getMessage());
        }
    }


    /**
     * Service request handlers
     */

    private void handleLiveSearchRequestSuccess(Bundle resultData) {
        // The stock list arrives under extra_result_data; a null list leaves the current
        // suggestions unchanged.
        ArrayList<StockMarket> liveSearchResultStocks = resultData
                .getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");
        if (liveSearchResultStocks != null) {
            mSearchAdapter.updateItems(liveSearchResultStocks);
        }
    }

    /**
     * Opens LandingActivity on a cleared task with "startLoginActivityOnCreate" set, runs
     * LogoutHelper, detaches the service listener and then finishes this activity.
     */
    private void handleSignOutSuccess() {
        Intent intentLanding = new Intent(getApplicationContext(), LandingActivity.class);
        intentLanding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentLanding.putExtra("startLoginActivityOnCreate", true);
        HomeActivity.this.startActivity(intentLanding);
        LogoutHelper.processLogout(getApplicationContext());
        if (mServiceHelper != null && mOnRequestFinishedListener != null) {
            try {
                // Any exception thrown while detaching is caught and dropped so the finish below
                // still runs.
                mServiceHelper.removeOnRequestFinishedListener(mOnRequestFinishedListener);
            } catch (Exception e) {
            }
        }
        HomeActivity.this.finish();
    }

    /**
     * With a null account nothing is stored or refreshed, but the refresh indicator still stops
     * and MyPortfolioActivity is still told the download finished.
     */
    private void handleOverviewDataSuccess(Bundle resultData) {

        Account account = (Account) resultData.getParcelable("com.rallerel.rallerel.library.extra_result_data");
        if (account != null) {
            // The account must be stored first, because the refresh, the image chart request and
            // the component downloads all read it from dataManager.
            NonPersistentApplicationStore.dataManager.setAccount(account);
            refreshPagerFragments();
            sendImageChartRequest();
            launchDownloadForAllChartComponentsIfNeeded();
        }
        cancelRefreshProgressAnimation();

        MyPortfolioActivity.holdingDataLightDownloadingFinished();
    }
    
    /**
     * For each of the six chart keys: if the result holds bytes under that key they are decoded
     * and cached, otherwise the fallback bitmap is cached; if decoding returns null,
     * addBitmapToMemoryCache ignores it and the old entry stays. Analytics and Overview are
     * refreshed at the end.
     */
    private void handleImageChartDataSuccess(Bundle resultData) {
    	// analytics asset allocation
    	if(resultData.containsKey("nv.port.mobile.assetAllocationsChart")){
    			byte[] bytes= resultData.getByteArray("nv.port.mobile.assetAllocationsChart");
    			Bitmap bmp= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    			addBitmapToMemoryCache("nv.port.mobile.assetAllocationsChart", bmp);
    	}else{
    		// If the fallback itself has been evicted, get returns null and this put is skipped.
    		addBitmapToMemoryCache("nv.port.mobile.assetAllocationsChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	}
    	
    	// analytics dividends
    	if(resultData.containsKey("nv.port.mobile.dividendsChart")){
    			byte[] bytes= resultData.getByteArray("nv.port.mobile.dividendsChart");
    			Bitmap bmp= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    			addBitmapToMemoryCache("nv.port.mobile.dividendsChart", bmp);
    	}else{
    		addBitmapToMemoryCache("nv.port.mobile.dividendsChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	}
    	
    	// analytics geographic distribution
    	if(resultData.containsKey("nv.port.mobile.geographicDistributionChart")){
    			byte[] bytes= resultData.getByteArray("nv.port.mobile.geographicDistributionChart");
    			Bitmap bmp= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    			addBitmapToMemoryCache("nv.port.mobile.geographicDistributionChart", bmp);
    	}else{
    		addBitmapToMemoryCache("nv.port.mobile.geographicDistributionChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	}
    	
    	// analytics risk
    	if(resultData.containsKey("nv.port.mobile.riskChart")){
    			byte[] bytes= resultData.getByteArray("nv.port.mobile.riskChart");
    			Bitmap bmp= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    			addBitmapToMemoryCache("nv.port.mobile.riskChart", bmp);
    	}else{
    		addBitmapToMemoryCache("nv.port.mobile.riskChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	}
    	
    	// analytics performance chart
    	if(resultData.containsKey("nv.port.mobile.perfchart")){
    			byte[] bytes= resultData.getByteArray("nv.port.mobile.perfchart");
    			Bitmap bmp= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    			addBitmapToMemoryCache("nv.port.mobile.perfchart", bmp);
    	}else{
    		addBitmapToMemoryCache("nv.port.mobile.perfchart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	}
    	
    	// account performance chart
    	if(resultData.containsKey("nv.port.mobile.accchart")){
    			byte[] bytes= resultData.getByteArray("nv.port.mobile.accchart");
    			Bitmap bmp= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    			addBitmapToMemoryCache("nv.port.mobile.accchart", bmp);
    	}else{
    		addBitmapToMemoryCache("nv.port.mobile.accchart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	}
    	
    	refreshFragmentsWithCharts();
    }
    
    /**
     * Puts the fallback bitmap under all six keys used by handleImageChartDataSuccess; a missing
     * fallback makes every put a no-op.
     */
    private void addChartUnavailableImagesForRequestError() {
    	addBitmapToMemoryCache("nv.port.mobile.assetAllocationsChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	addBitmapToMemoryCache("nv.port.mobile.dividendsChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	addBitmapToMemoryCache("nv.port.mobile.geographicDistributionChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	addBitmapToMemoryCache("nv.port.mobile.riskChart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	addBitmapToMemoryCache("nv.port.mobile.perfchart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    	addBitmapToMemoryCache("nv.port.mobile.accchart", mMemoryCache.get(CHART_UNAVAILABLE_TAG));
    }
    
    /**
     * Only the Analytics and Overview pages show charts, so only their fragments are refreshed;
     * NullPointerExceptions thrown inside are caught and dropped.
     */
    private void refreshFragmentsWithCharts() {
    	 if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_ANALYTICS) != null) {
             try {
                 ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_ANALYTICS)).refreshFragmentContent();
             } catch (NullPointerException e) {
                 // ignore NPE as this it's not a threating for us
             }
         }

         if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_OVERVIEW) != null) {
             try {
                 ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_OVERVIEW)).refreshFragmentContent();
             } catch (NullPointerException e) {
                 // ignore NPE as this it's not a threating for us
             }
         }
    }
    

    /**
     * Dialogs
     */

    private void showSignOutDialog() {
        // Yes dismisses the dialog and then signs out; no, a back press or a touch outside only
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.DialogSimpleText);
        View dialogContent = mInflater.inflate(R.layout.dialog_yes_no, null);

        TextView dialogText = (TextView) dialogContent.findViewById(R.id.yes_no_dialog_header);
        dialogText.setTypeface(mRobotoBold);
        // The header text is set here in code rather than taken from a resource.
        dialogText.setText("Are you sure you want to log out?");

        Button noButton = (Button) dialogContent.findViewById(R.id.no_button);
        noButton.setTypeface(mRobotoBold);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button yesButton = (Button) dialogContent.findViewById(R.id.yes_button);
        yesButton.setTypeface(mRobotoBold);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleSignOutSuccess();
            }
        });

        dialog.setContentView(dialogContent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Builds six size entries whose keys match those read in handleImageChartDataSuccess. Asset
     * allocation and geographic distribution use mScreenWidth, dividends and risk half of it, all
     * 180 dip tall; the two performance entries add 20 dip back and also pass those sizes divided
     * by the density factor.
     */
    private ArrayList<AnalyticsChartData> getwidthHeightObjectList(){
        ArrayList<AnalyticsChartData> returner=new ArrayList<AnalyticsChartData>();
        // Recomputed on every call even though it is a static field.
        m180dip = getPixelFromDip(180);
        int screenDensity = DisplayUtils.getDisplayDensityType(getResources());
        int magicValueForScalingFontSize = 1;

        // High and extra-high densities get factor 2; low, medium and any other value get 1.
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                magicValueForScalingFontSize = 1;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                magicValueForScalingFontSize = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                magicValueForScalingFontSize = 2;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                magicValueForScalingFontSize = 2;
                break;

            default:
                magicValueForScalingFontSize = 1;
                break;
        }
        
       LogHelper.d("HOMEACTIVITY", "Display Densitys magic value is: "+magicValueForScalingFontSize);

        // Example at density 2.0 (DENSITY_XHIGH) on a 720 px wide portrait screen: mScreenWidth is
        // 680, m180dip is 360, so the first entry is 680×360 and the second 340×360.
        returner.add(new AnalyticsChartData(mScreenWidth, m180dip, "nv.port.mobile.assetAllocationsChart","","","nv.port.mobile.assetAllocationsChart",-1,-1));
        returner.add(new AnalyticsChartData(mScreenWidth/2, m180dip, "nv.port.mobile.dividendsChart","","","nv.port.mobile.dividendsChart",-1,-1));
        returner.add(new AnalyticsChartData(mScreenWidth, m180dip, "nv.port.mobile.geographicDistributionChart","","","nv.port.mobile.geographicDistributionChart",-1,-1));
        returner.add(new AnalyticsChartData(mScreenWidth/2, m180dip, "nv.port.mobile.riskChart","","","nv.port.mobile.riskChart",-1,-1));
        // Continuing that example: width 680+2×20 = 720 px, height 360, and with factor 2 the last
        // two values are 360 and 180.
        returner.add(new AnalyticsChartData(mScreenWidth+getPixelFromDip(10)*2, m180dip, "nv.port.mobile.perfchart","3d","perf","nv.port.mobile.perfchart", (mScreenWidth+getPixelFromDip(10)*2)/magicValueForScalingFontSize, m180dip/magicValueForScalingFontSize));
        returner.add(new AnalyticsChartData(mScreenWidth+getPixelFromDip(10)*2, m180dip, "nv.port.mobile.perfchart","3d","account","nv.port.mobile.accchart", (mScreenWidth+getPixelFromDip(10)*2)/magicValueForScalingFontSize, m180dip/magicValueForScalingFontSize));

        return returner;
    }

    /**
     * Converts a dip value to pixels for the current display
     */
    private int getPixelFromDip(int value){
        // applyDimension multiplies by the display density and the cast truncates: 180 dip gives
        // 270 px at 1.5 and 135 px at 0.75.
        Resources r = getResources();
        return (int) ((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  value, r.getDisplayMetrics())));
    }


    /**
     * Measures the screen once per process, always as if in portrait, because the fields are
     * static and guarded by both being 0.
     */
    private void initializeScreenSizeParams() {
        if(mDisplay == null){
        	mDisplay = getWindowManager().getDefaultDisplay();
        }
        
        if(mScreenHeight == 0 && mScreenWidth == 0){
        	DisplayMetrics displaymetrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        	// In landscape the two values are swapped, so a 1280×720 landscape screen yields width
        	// 720 and height 1280, the same as in portrait.
        	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        		mScreenHeight = displaymetrics.heightPixels;
        		mScreenWidth = displaymetrics.widthPixels;
        	}else{
        		mScreenHeight = displaymetrics.widthPixels;
        		mScreenWidth = displaymetrics.heightPixels;
        	}

            // Removes 10 dip of margin on each side: 720 px at density 2.0 becomes 720 − 40 = 680.
            mScreenWidth = mScreenWidth - DisplayUtils.convertDipToPixels(10, getResources())*2;
        }
    }


    /**
     * Refreshes the five page fragments in order and then hides the loading overlay; a
     * NullPointerException inside any refresh is caught, so the later fragments and the hide still
     * run.
     */
    private void refreshPagerFragments() {
        if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_OVERVIEW) != null) {
            try {
                ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_OVERVIEW)).refreshFragmentContent();
            } catch (NullPointerException e) {
                // ignore NPE as this it's not a threating for us
            }
        }

        if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_MOVERS) != null) {
            try {
                ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_MOVERS)).refreshFragmentContent();
            } catch (NullPointerException e) {
                // ignore NPE as this it's not a threating for us
            }
        }

        if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_HOLDINGS) != null) {
            try {
                ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_HOLDINGS)).refreshFragmentContent();
            } catch (NullPointerException e) {
                // ignore NPE as this it's not a threating for us
            }
        }
        
        if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_ADVICE) != null) {
            try {
                ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_ADVICE)).refreshFragmentContent();
            } catch (NullPointerException e) {
                // ignore NPE as this it's not a threating for us
            }
        }
        
        if ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_ANALYTICS) != null) {
            try {
                ((RalleRelFragment) mPagerAdapter.instantiateItem(mBasePager, PAGER_INDEX_ANALYTICS)).refreshFragmentContent();
            } catch (NullPointerException e) {
                // ignore NPE as this it's not a threating for us
            }
        }

        // The overlay is hidden unconditionally here, even if some fragment refresh failed above.
        mLoadingView.setVisibility(View.GONE);
    }
    
    private void checkEduScreenHasBeenDisplayedAtFirstTime(){
    	// EduActivity opens with "ByPassPIN" set, and the flag is recorded right after launching,
    	// so it appears only once.
    	if(!SharedPreferencesWrapper.isEduScreenHasBeenDisplayedAtFirstLogin()){
    		Intent intent = new Intent(this, EduActivity.class);
    		intent.putExtra("ByPassPIN", true);
    		startActivity(intent);
    		SharedPreferencesWrapper.setEduScreenDisplayed();
    	}
    }

    private void initializeBitmapMemoryCache() {
        // find the retained fragment on activity restarts
        RetainFragment retainFragment = RetainFragment.findOrCreateRetainFragment(getSupportFragmentManager());
        // On a restart the retained fragment still holds the earlier cache, so the bitmaps already
        // decoded survive; on a first run getObject returns null.
        mMemoryCache = (LruCache<String, Bitmap>) retainFragment.getObject();

        if (mMemoryCache == null) {
          // Example: a memory class of 64 MB gives 1024 × 1024 × 64 / 8 = 8,388,608 bytes for the
          // cache.
          final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

          // Use 1/8th of the available memory for this memory cache.
          final int cacheSize = 1024 * 1024 * memClass / 8;
           
          mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
               // Entries are weighed in bytes: getByteCount on Honeycomb and later, row bytes
               // times height before, so the limit above is a byte budget.
               @SuppressLint("NewApi")
               @Override
               protected int sizeOf(String key, Bitmap bitmap) {
                       // The cache size will be measured in bytes rather than number of items.
                       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? bitmap.getByteCount() : bitmap.getRowBytes()*bitmap.getHeight();
               }
          };
          // The fallback is decoded once per new cache, stored under CHART_UNAVAILABLE_TAG and
          // then handed to the retained fragment; like any entry it can be evicted when the budget
          // is exceeded.
          Bitmap chartUnavailableBitmap=BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.image_chart_unavailable);

          mMemoryCache.put(CHART_UNAVAILABLE_TAG, chartUnavailableBitmap);
          retainFragment.setObject(mMemoryCache);
         }
    }

    /**
     * A null bitmap is ignored, so the key keeps its earlier value; an existing entry is removed
     * before the new one is put.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null)
        {
            if( mMemoryCache.get(key) != null )
            {
                mMemoryCache.remove(key);
            }
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Static accessor for fragments; it returns null for a missing key and must not be called
     * before an instance has run initializeBitmapMemoryCache, since the field is null until then.
     */
    public static Bitmap getBitmapFromMemoryCache(final String key) {
        return mMemoryCache.get(key);
    }

}
