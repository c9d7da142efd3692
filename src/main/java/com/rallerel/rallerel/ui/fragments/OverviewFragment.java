/*
 * Builds the overview screen as one ListView: a header with account totals, three index quote
 * changes and a chart whose mode is picked from a spinner, then a feed of paired top movers,
 * visible advice and news, then a loading footer. onActivityCreated fills the header, footer and
 * adapter from the account in NonPersistentApplicationStore, and refreshFragmentContent rebuilds
 * them when new account data arrives. Scrolling near the end sends a load-more news request
 * through RestfulServiceHelper; the answer comes back to mOnRequestFinishedListener, new articles
 * are appended to the shared account's news and the feed is rebuilt. Taps open news pages, advice
 * screens or the full lists, and a long press on advice offers a Dismiss action.
 */
package com.rallerel.rallerel.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleren.library.utils.NumberFormatterUtils;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.OverviewFeedAdapter;
import com.rallerel.rallerel.adapters.SpinnerAdapter;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.ListViewSection;
import com.rallerel.rallerel.library.model.News;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.advice.AdviceDetails;
import com.rallerel.rallerel.ui.activities.advice.AdviceFundsIntro;
import com.rallerel.rallerel.ui.quickaction.ActionItem;
import com.rallerel.rallerel.ui.quickaction.QuickAction;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;
import com.rallerel.rallerel.utils.RalleRelToastHelper;
import com.rallerel.rallerel.utils.StringFormatterUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosted by HomeActivity, whose getActivity() casts, callbacks and bitmap memory cache this class
 * relies on.
 */
public class OverviewFragment extends RalleRelFragment {
	private View mRootView;
	private LayoutInflater mInflater;
	private RestfulServiceHelper mServiceHelper;

	/**
	 * True when no load-more request is pending; the scroll listener clears it just before sending
	 * one.
	 */
	private boolean mLoadMoreNewsFinished;
	/**
	 * Id of the latest load-more request, so the shared finished listener can ignore answers to
	 * other requests.
	 */
	private int mLoadMoreNewsRequestId;
	/**
	 * Turned off once a load-more answer adds nothing new, which stops further requests until
	 * refreshFragmentContent turns it on again.
	 */
	private boolean mDownloadMoreNews = true;
	
	private ListView mFeedListView;
	private OverviewFeedAdapter mFeedAdapter;
	private View mFeedListHeaderView;
	private View mFooterView, mFooterProgressBar;
	private TextView mFooterTextView;
	private TextView mTotalBalanceTextView, mTotalChangeTextView;
	private LinearLayout mAccountDetailView;
	private TextView mMarketQuoteDowChangeTextView;
	private TextView mMarketQuoteNasChangeTextView;
	private TextView mMarketQuoteSandPChangeTextView;
	private TextView mPreSpinnerTextView;
	private View perfChartView;
	private ImageView perfChartImageView;
    private Spinner mChartModeSpinner;
	private Bitmap mChartBitmap;
    /**
     * This is static so the chosen chart mode survives new fragment instances.
     * CHART_TYPE_PERFORMANCE_PERFORMANCE maps to spinner entry 0 (Performance) and
     * CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE to entry 1 (Account Value).
     */
    private static int mChartType = PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_PERFORMANCE;
	
	/**
	 * Popup with a single Dismiss item, shown by the long-click listener over an advice row.
	 */
	private QuickAction mMarkAsReadQuickAction;

    /**
     * Used as a set of article ids from load-more answers since the last refresh; the values are
     * always null. It is created lazily and reset to null by refreshFragmentContent.
     */
    private HashMap<String, Object> checkDuplicatesHelperHashMap;
    /**
     * Counts successful load-more answers since the last refresh; zero marks the first answer,
     * which decides between removing the footer and showing the no-news text.
     */
    private int newsServiceSuccessfullyReturnedCounter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is inflated.
		if(container == null) { return null; }
		return (RelativeLayout) inflater.inflate(R.layout.fragment_overview, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: the components step sets mInflater, mRootView and mFeedListView,
		// which the setup step needs to inflate and attach the header and footer.
		initializeData();
		initializeOverviewComponents();
		setUpOverviewComponents(savedInstanceState);
	}

	private void initializeData(){
		mLoadMoreNewsFinished = true;
	}

    private void initializeOverviewComponents(){
    	mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	    mRootView = getView();
	    mFeedListView = (ListView) mRootView.findViewById(R.id.overview_feed_listview);
	    // The empty-portfolio panel is shown only when user data is loaded and the account reports
	    // itself empty; in every other case, including no data yet, it is hidden.
	    if(NonPersistentApplicationStore.isUserDataAvailable() && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()){
	    	showEmptyPortfolioContent(mRootView.findViewById(R.id.overview_empty_portfolio));
	    }else{
	    	mRootView.findViewById(R.id.overview_empty_portfolio).setVisibility(View.GONE);
	    }
    }
	
	private void setUpOverviewComponents(Bundle savedInstanceState){
	    // Header and footer are added before the adapter is set, which ListView requires on older
	    // platform releases.
	    setUpFeedListHeader();
	    setUpFeedListFooter();

	    // Without an account no adapter or listeners are attached; refreshFragmentContent creates
	    // them later when mFeedAdapter is still null.
	    if(NonPersistentApplicationStore.dataManager != null && NonPersistentApplicationStore.dataManager.getAccount() != null) {
            mFeedAdapter = new OverviewFeedAdapter(getActivity(), getFeedItems(NonPersistentApplicationStore.dataManager.getAccount()));
            mFeedListView.setAdapter(mFeedAdapter);

            mFeedListView.setOnItemClickListener(feedOnItemSelectedListener);
            mFeedListView.setOnItemLongClickListener(feedOnItemLongClickListener);
            mFeedListView.setOnScrollListener(feedOnScrollListener);
        }
	}
	
	private void setUpFeedListHeader(){
		Typeface boldTypeface = TypeFacesManager.getIcsRobotoBold(getActivity());
		
		// Inflated without a parent because ListView.addHeaderView takes ownership of the view.
		mFeedListHeaderView = mInflater.inflate(R.layout.view_overview_feed_header, null);

		mAccountDetailView = (LinearLayout) mFeedListHeaderView.findViewById(R.id.overview_feed_list_header_account_details);
		// A tap on the totals area hands control to HomeActivity to show account details.
		mAccountDetailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).accountDetailsSelected();
			}
		});
		mTotalBalanceTextView = (TextView) mFeedListHeaderView.findViewById(R.id.overview_feed_list_header_total_balance);
		mTotalBalanceTextView.setTypeface(boldTypeface);
		mTotalChangeTextView = (TextView) mFeedListHeaderView.findViewById(R.id.overview_feed_list_header_total_change);	
		mTotalChangeTextView.setTypeface(boldTypeface);

		((TextView)mFeedListHeaderView.findViewById(R.id.overview_header_market_quote_title_1)).setTypeface(boldTypeface);
		((TextView)mFeedListHeaderView.findViewById(R.id.overview_header_market_quote_title_2)).setTypeface(boldTypeface);
		((TextView)mFeedListHeaderView.findViewById(R.id.overview_header_market_quote_title_3)).setTypeface(boldTypeface);
		mMarketQuoteDowChangeTextView = (TextView)mFeedListHeaderView.findViewById(R.id.overview_header_market_quote_change_1);
		mMarketQuoteDowChangeTextView.setTypeface(boldTypeface);
		mMarketQuoteSandPChangeTextView = (TextView)mFeedListHeaderView.findViewById(R.id.overview_header_market_quote_change_2);
		mMarketQuoteSandPChangeTextView.setTypeface(boldTypeface);
		mMarketQuoteNasChangeTextView = (TextView)mFeedListHeaderView.findViewById(R.id.overview_header_market_quote_change_3);
		mMarketQuoteNasChangeTextView.setTypeface(boldTypeface);

		// Totals and quotes stay empty until user data is available; refreshFragmentContent fills
		// them later.
		if(NonPersistentApplicationStore.isUserDataAvailable()) {
			mTotalBalanceTextView.setText(StringFormatterUtils.getAccountTotalBalance());
			mTotalChangeTextView.setText(StringFormatterUtils.getAccountTotalChange());
			mTotalChangeTextView.setTextColor(ColorUtils.getColorForPercentage(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getTodaysChangePercent()));
			
			// The three quote rows are filled only when the account has at least one top market
			// quote; each looks up its own ticker.
			if(NonPersistentApplicationStore.dataManager.getAccount().getTopMarketQuotes()!=null && NonPersistentApplicationStore.dataManager.getAccount().getTopMarketQuotes().size()>0){
				setupQuotes(mMarketQuoteDowChangeTextView, "INDEX:DJI");
				setupQuotes(mMarketQuoteSandPChangeTextView, "INDEX:SPX");
				setupQuotes(mMarketQuoteNasChangeTextView, "INDEX:NASX");
			}
		}

		perfChartView  = mFeedListHeaderView.findViewById(R.id.overview_perf_chart_view);
		perfChartImageView = (ImageView) perfChartView.findViewById(R.id.performance_chart_image_view);
        mPreSpinnerTextView = (TextView) perfChartView.findViewById(R.id.performance_chart_spinner_prefix);
        mChartModeSpinner = (Spinner) perfChartView.findViewById(R.id.performance_chart_spinner);
		// Opens the full chart with the stored chart JSON, the range string "3d" and the current
		// chart mode, so the full view matches the spinner.
		perfChartImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavigationHelper.openFullChartView(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getPerformanceChartJsonResponseString(), "3d", mChartType, null);
			}
		});
        // Must run after the chart views are found above and before the header is added to the
        // list.
        setupChart();

		mFeedListView.addHeaderView(mFeedListHeaderView);
		
		setUpMarkAsReadQuickAction();
	}

    /**
     * Wires the mode spinner and loads the first chart image. Both bitmaps come from
     * HomeActivity's memory cache by key, so nothing is downloaded here; if a key is missing, the
     * image view keeps what it showed before.
     */
    private void setupChart() {
        mPreSpinnerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));

        ArrayList<String> items = new ArrayList<String>();
        items.add("Performance");
        items.add("Account Value");
        SpinnerAdapter spa  = new SpinnerAdapter(getActivity(), R.layout.view_spinner_item_overview, items);
        spa.setDropDownViewResource(R.layout.view_spinner_dropdown_item);

        mChartModeSpinner.setAdapter(spa);

        // Restores the static mode before the listener is attached, so position 0 means
        // performance and 1 means account value.
        mChartModeSpinner.setSelection(mChartType == PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_PERFORMANCE ? 0 : 1);
        mChartModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 selects the performance chart with a percent prefix; any other
                // position selects account value with a cash prefix and posts an analytics event.
                if (i == 0) {
                    mChartType = PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_PERFORMANCE;
                    mPreSpinnerTextView.setText(R.string.percent_sign);
                    mChartBitmap = HomeActivity.getBitmapFromMemoryCache("nv.port.mobile.perfchart");
                    if(mChartBitmap!=null) {
                        perfChartImageView.setImageBitmap(mChartBitmap);
                    }
                } else {
                    mChartType = PerfAndAccountChartView.CHART_TYPE_PERFORMANCE_ACCOUNT_VALUE;
                    if(FlurryManager.getSharedInstance()!=null) {
                        FlurryManager.getSharedInstance().postEvent("changePerfChartToValue");
                    }
                    mPreSpinnerTextView.setText(R.string.cash_sign);
                    mChartBitmap = HomeActivity.getBitmapFromMemoryCache("nv.port.mobile.accchart");
                    if(mChartBitmap!=null) {
                        perfChartImageView.setImageBitmap(mChartBitmap);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Chooses the cached bitmap by the spinner position restored above, not by mChartType
        // directly.
        if (mChartModeSpinner.getSelectedItemPosition() == 0) {
            setImageToImageView(perfChartImageView, "nv.port.mobile.perfchart");
        } else {
            setImageToImageView(perfChartImageView, "nv.port.mobile.accchart");
        }
    }

    /**
     * Stores the found bitmap in mChartBitmap and hides the chart progress bar only when the cache
     * holds one, so a missing bitmap leaves the spinner showing.
     */
    private void setImageToImageView(ImageView imgView, String key) {
        mChartBitmap = HomeActivity.getBitmapFromMemoryCache(key);
        if (mChartBitmap != null) {
            imgView.setImageBitmap(mChartBitmap);
            mFeedListHeaderView.findViewById(R.id.overview_perf_chart_view).findViewById(R.id.performance_chart_progressbar).setVisibility(View.GONE);
        }
	}
	
	/**
	 * Sets the change percent text and its color for one index ticker. A null quote leaves the
	 * view unchanged, while any exception during the lookup shows "NA" instead.
	 */
	private void setupQuotes(TextView container, String tickerName){
		StockPortfolio mTempStockPortfolio;
		try{
			mTempStockPortfolio = NonPersistentApplicationStore.dataManager.getAccount().getTopMarketQuoteForTicker(tickerName);
			if(mTempStockPortfolio!=null){
				container.setText(mTempStockPortfolio.getFormattedChangePercent());
				container.setTextColor(ColorUtils.getColorForPercentage(getActivity(), mTempStockPortfolio.getChangePercent()));
			}
		}catch(Exception e){
			container.setText("NA");
		}
	}
	
	/**
	 * The footer reads "loading more news" with a progress bar; later calls switch it to the
	 * no-news text or remove it when the feed is exhausted.
	 */
	private void setUpFeedListFooter(){
		mFooterView = mInflater.inflate(R.layout.view_loading, null);
		// ListView layout params are needed because the view was inflated without a parent.
		mFooterView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
		mFooterProgressBar = mFooterView.findViewById(R.id.loading_progress_indicator);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.loading_text_indicator);
		mFooterTextView.setText(R.string.loading_more_news);
		mFooterTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));
		mFeedListView.addFooterView(mFooterView);
	}
	
	/**
	 * Flattens the account into the adapter's item list: optional movers section, optional advice
	 * section, then a News header that is always present, followed by every news item. Movers are
	 * read from the shared store's account, advice and news from the argument.
	 */
	private ArrayList<Object> getFeedItems(Account account){
        ArrayList<Object> mFeedItems = new ArrayList<Object>();

        ArrayList<StockPortfolio> topGainers = new ArrayList<StockPortfolio>(5);
        ArrayList<StockPortfolio> topLosers = new ArrayList<StockPortfolio>(5);

        // Takes at most five gainers and five losers, in the order the account returns them.
        int maxMoverForCategroy = 5;
        for(StockPortfolio stock : NonPersistentApplicationStore.dataManager.getAccount().getTopGainers()) {
            topGainers.add(stock);
            maxMoverForCategroy--;
            if (maxMoverForCategroy == 0)
                break;
        }

        maxMoverForCategroy = 5;
        for(StockPortfolio stock : NonPersistentApplicationStore.dataManager.getAccount().getTopLosers()) {
            topLosers.add(stock);
            maxMoverForCategroy--;
            if (maxMoverForCategroy == 0)
                break;
        }

        // Each row holds a pair of gainer and loser, padded with null when one side is shorter.
        // With 3 gainers and 5 losers, rows 0 to 2 hold both and rows 3 and 4 hold a null gainer;
        // a row where both are null is skipped.
        if (topGainers.size() > 0 || topLosers.size() > 0) {
            mFeedItems.add(new ListViewSection("Top Gainers","Top Losers",true));
            for (int i=0; i < 5; i++) {
                ArrayList<StockPortfolio> pair = new ArrayList<StockPortfolio>();
                if (i < topGainers.size()) pair.add(topGainers.get(i));
                else pair.add(null);
                if (i < topLosers.size()) pair.add(topLosers.get(i));
                else pair.add(null);
                if (pair.get(0) != null || pair.get(1) != null)
                    mFeedItems.add(pair);
            }
        }

        int adviceCounter = 0;
        // Advice is listed only while the shared advice counter is positive; it caps how many
        // visible advice items appear, and hidden ones are skipped without counting.
        if(account.getAdvices() != null && account.getAdvices().size() > 0 && NonPersistentApplicationStore.adviceCounter > 0){
            mFeedItems.add(new ListViewSection("Advice", true));
            for (com.rallerel.rallerel.library.model.advice.Advice a : account.getAdvices()) {
                if (adviceCounter >= NonPersistentApplicationStore.adviceCounter)
                    break;
                if (!a.isHidden()) {
                    adviceCounter++;
                    mFeedItems.add(a);
                }
            }

            // When fewer visible items exist than the cap, the counter drops to match; for example
            // a cap of 3 with 2 visible advice items sets it to 2. The Dismiss action relies on
            // this exact count.
            if (adviceCounter == 0) // no visible advice: drop the empty section header
                mFeedItems.remove(mFeedItems.size()-1);
            else if (NonPersistentApplicationStore.adviceCounter > adviceCounter)
                NonPersistentApplicationStore.adviceCounter = adviceCounter;
        }

        mFeedItems.add(new ListViewSection("News", false));

        if (account.getNews() != null) {
            for (News n : account.getNews()) {
                mFeedItems.add(n);
            }
        }
        return mFeedItems;
	}
	
	/**
	 * Builds the Dismiss popup; its handler runs on the row remembered by the long-click listener.
	 */
	private void setUpMarkAsReadQuickAction(){
		mMarkAsReadQuickAction = new QuickAction(getActivity());

		mMarkAsReadQuickAction.addActionItem(new ActionItem(0, "Dismiss"));

		mMarkAsReadQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The long-click index is a list position that includes the header, so it is
				// lowered by one to address the adapter item.
				mCurrentTouchedItemIndex--;
                // Marking the advice hidden in the account list makes later getFeedItems calls
                // skip it, not only this adapter.
                NonPersistentApplicationStore.dataManager.getAccount().getAdvices().get(NonPersistentApplicationStore.dataManager.getAccount().getAdvices().indexOf((com.rallerel.rallerel.library.model.advice.Advice) mFeedAdapter.getItem(mCurrentTouchedItemIndex))).setHidden(true);
				// The server is told about the dismissal before the row is removed, since the
				// request reads the advice from that adapter position.
				AdviceFragment.sendMarkReadRequest(getActivity(), ((com.rallerel.rallerel.library.model.advice.Advice) mFeedAdapter.getItem(mCurrentTouchedItemIndex)).getProblemId(), ((com.rallerel.rallerel.library.model.advice.Advice) mFeedAdapter.getItem(mCurrentTouchedItemIndex)).getProblemType(), 2);
				mFeedAdapter.removeItemAtPosition(mCurrentTouchedItemIndex);
                NonPersistentApplicationStore.adviceCounter--;
                // When the last advice is gone, the item just before it is the Advice section
                // header, so it is removed too; for example, header at 6 and advice at 7 leaves
                // neither.
                if (NonPersistentApplicationStore.adviceCounter == 0)
                    mFeedAdapter.removeItemAtPosition(mCurrentTouchedItemIndex-1);
            }
		});

		mMarkAsReadQuickAction.setAnimStyle(R.style.Animations_PopDownMenu_Right);
	}
	
	/**
	 * Raw list position of the advice row that was long-pressed; -1 until the first long press.
	 */
	private int mCurrentTouchedItemIndex = -1;
	
	private AdapterView.OnItemClickListener feedOnItemSelectedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Offset by one for the list header view
            position--;
            // Type 2 rows are news. The adapter position minus the first news index gives the
            // index into the account's news list; for example, position 12 with news starting at 9
            // opens article 3.
            if (mFeedAdapter.getItemViewType(position) == 2){
                String mNewsUrl = NonPersistentApplicationStore.dataManager.getAccount().getNews().get(position-mFeedAdapter.getFirstNewsIndex()).getUrl();
                String mNewsHeadlineString = NonPersistentApplicationStore.dataManager.getAccount().getNews().get(position-mFeedAdapter.getFirstNewsIndex()).getHeadline();

                NavigationHelper.openWebPageWithUrl(getActivity(), mNewsUrl, mNewsHeadlineString);

                if(FlurryManager.getSharedInstance()!=null) {
                    FlurryManager.getSharedInstance().postEvent("viewNewsArticle");
                }
			}else if(mFeedAdapter.getItemViewType(position) == 0){
				// Section headers open the full list only for Top Gainers and Advice; the News
				// header does nothing when tapped.
				if (((ListViewSection)mFeedAdapter.getItem(position)).getTitle().equals("Top Gainers"))
					((HomeActivity)getActivity()).seeAllMoversSelected();
                else if (((ListViewSection)mFeedAdapter.getItem(position)).getTitle().equals("Advice"))
                    ((HomeActivity)getActivity()).seeAllAdviceSelected();
			}else if(mFeedAdapter.getItemViewType(position) == 1){
				// Only a real Advice item inside the adapter's range opens a screen.
				if(mFeedAdapter!=null && mFeedAdapter.getCount()>position && position>-1 && mFeedAdapter.getItem(position) instanceof Advice){
					com.rallerel.rallerel.library.model.advice.Advice mCurrentAdvice = (com.rallerel.rallerel.library.model.advice.Advice)mFeedAdapter.getItem(position);
	    	        Intent i;
	    	        // Recommendation type 1 opens the funds intro when the user preference enables
	    	        // fund info; every other case opens the advice details screen.
	    	        if(mCurrentAdvice.getRecommendationType() == 1){
	    	        	if (SharedPreferencesWrapper.isAdviceFundInfoEnabledForUser()){
	    	        		i = new Intent(getActivity(), AdviceFundsIntro.class);
	    	        	}else{
	    	        		i = new Intent(getActivity(), AdviceDetails.class);
	    	        	}
	    	        }else{
	    	        	i = new Intent(getActivity(), AdviceDetails.class);
	    	        }
	    	    	i.putExtra("current_advice", mCurrentAdvice);
	    			startActivity(i);
				}
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener feedOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Here the list's own adapter is asked, so the position already includes the header
			// and the header row is not mistaken for advice.
			if(mFeedListView.getAdapter().getItemViewType(position) == 1){
				mCurrentTouchedItemIndex = position;
				mMarkAsReadQuickAction.show(view);
			}
			// Returning true consumes the long press, so no normal item click follows it.
			return true;
		}
	};
	
	private AbsListView.OnScrollListener feedOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last visible row is within one of the end. For example, first 10,
			// visible 8 and total 19 gives 18 >= 18.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount-1;
			if (loadMore && mLoadMoreNewsFinished && mDownloadMoreNews){
				// The flag is cleared only when the request is sent. Only a finished load-more
				// response, or a request that could not be sent, sets it back to true.
				if(mRootView.findViewById(R.id.overview_empty_portfolio).getVisibility() != View.VISIBLE) {
                    mLoadMoreNewsFinished = false;
                    launchLoadMoreNewsRequest();
                }
			}
		}
	};

	
	/**
	 * Shared with other requests on the same helper, so only answers matching the load-more id are
	 * handled. The finished flag is reset after any answer with that id, success or failure.
	 */
	private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener = new RestfulServiceHelper.OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
			if(requestId == mLoadMoreNewsRequestId) {
				// A zero result code with a zero inner result code counts as success; a zero
				// result code with a nonzero inner code is dropped without a message.
				if (resultCode == 0) {
					int result = resultData.getInt("com.rallerel.rallerel.library.extra_result_code");
                    if (result == 0)
					    handleLoadMoreNewsSuccess(resultData);
				}else{
					RalleRelToastHelper.showLongToast(getActivity().getApplicationContext(), resultData.getString("com.galleren.examples.restful.errorMessage"));
				}
				mLoadMoreNewsFinished = true;
			}
		}
	};
	
	@Override
	public void switchBetweenQuotesAndValues(int toggleType) {}

	/**
	 * Called when account data changes: rewrites totals and quotes, rebuilds or creates the feed,
	 * resets load-more state, toggles the empty-portfolio panel and reloads the chart image.
	 */
	@Override
    public void refreshFragmentContent() {
		mTotalBalanceTextView.setText(NumberFormatterUtils.formatDoubleToStringDecimalInCash(NonPersistentApplicationStore.dataManager.getAccount().getTotalBalance(), 0));
		// The change text reads as cash change followed by the percent change in parentheses,
		// colored by the percent.
		mTotalChangeTextView.setText(NumberFormatterUtils.formatDoubleToStringDecimalInCash(NonPersistentApplicationStore.dataManager.getAccount().getTodaysChange(), 0) + " (" + NumberFormatterUtils.formatDoubleToStringDecimalInPercent(NonPersistentApplicationStore.dataManager.getAccount().getTodaysChangePercent()) + ")");
		mTotalChangeTextView.setTextColor(ColorUtils.getColorForPercentage(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getTodaysChangePercent()));

		if(NonPersistentApplicationStore.dataManager.getAccount().getTopMarketQuotes()!=null && NonPersistentApplicationStore.dataManager.getAccount().getTopMarketQuotes().size()>0){
			setupQuotes(mMarketQuoteDowChangeTextView, "INDEX:DJI");
			setupQuotes(mMarketQuoteSandPChangeTextView, "INDEX:SPX");
			setupQuotes(mMarketQuoteNasChangeTextView, "INDEX:NASX");
		}
		
		
		if(mFeedAdapter==null){
			mFeedAdapter = new OverviewFeedAdapter(getActivity(), getFeedItems(NonPersistentApplicationStore.dataManager.getAccount()));
			mFeedListView.setAdapter(mFeedAdapter);

			mFeedListView.setOnItemClickListener(feedOnItemSelectedListener);
			mFeedListView.setOnItemLongClickListener(feedOnItemLongClickListener);
			mFeedListView.setOnScrollListener(feedOnScrollListener);
		}else{
			mFeedAdapter.updateItems(getFeedItems(NonPersistentApplicationStore.dataManager.getAccount()));
		}

        // A fresh session of load-more paging: the duplicate set and success counter are cleared,
        // the footer shows loading again, and requests are allowed again.
        checkDuplicatesHelperHashMap = null;
        newsServiceSuccessfullyReturnedCounter = 0;
		displayLoadingNewsIndicator();
        mDownloadMoreNews = true;

		if(NonPersistentApplicationStore.isUserDataAvailable() && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()){
	    	showEmptyPortfolioContent(mRootView.findViewById(R.id.overview_empty_portfolio));
	    }else{
	    	mRootView.findViewById(R.id.overview_empty_portfolio).setVisibility(View.GONE);
	    }


        // The spinner position picks which cached chart to show, as in setupChart.
        if (mChartModeSpinner.getSelectedItemPosition() == 0) {
            setImageToImageView(perfChartImageView, "nv.port.mobile.perfchart");
        }
        else {
            setImageToImageView(perfChartImageView, "nv.port.mobile.accchart");
        }
	}
	
	@Override
	public void onDestroy() {
		// A late answer must not reach this fragment once it has left its activity.
		if (mServiceHelper != null) {
			mServiceHelper.removeOnRequestFinishedListener(mOnRequestFinishedListener);
			mServiceHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * The helper is taken from the application context and the listener is registered once;
	 * onDestroy undoes both.
	 */
	private void initializeServiceHelperIfNeeded(){
		if (mServiceHelper == null) {
			mServiceHelper = RestfulServiceHelper.from(getActivity().getApplicationContext());
			mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
		}
	}
	
	private void launchLoadMoreNewsRequest(){
		initializeServiceHelperIfNeeded();

		Account account = NonPersistentApplicationStore.dataManager.getAccount();
        Bundle parameters;
		
		// The last loaded article's publish date is sent as the paging cursor; with no news yet,
		// null is sent in its place.
		if(account.getNews().size() > 0){
			parameters = ServiceParameterWrapper.getParametersForLoadMoreNews(
                    account.getSimpleTickerPositions(),
                    account.getNews().get(account.getNews().size() - 1).getDatePublished(),
                    null
            );
		}else{
			parameters = ServiceParameterWrapper.getParametersForLoadMoreNews(
                    account.getSimpleTickerPositions(),
                    null,
                    null
            );
		}
		
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_NEWS);
		// If the request cannot be sent, the finished flag is reset so the next scroll can try
		// again.
		try {
			mLoadMoreNewsRequestId = mServiceHelper.launchRequest(parameters);
		}catch (NoInternetConnectionException e) {
			mLoadMoreNewsFinished = true;
			ToastHelper.showLongToast(getActivity(), e.getMessage());
		}	
	}
	
	/**
	 * Adds only articles whose ids are not yet in the duplicate set, appending them to the shared
	 * account's news list so the rebuilt feed includes them.
	 */
	private void handleLoadMoreNewsSuccess(Bundle resultData){
		int newsAdded = 0;
		ArrayList<News>mPortfolioNewsArrayList = resultData.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");

        for(News mFoundNews : mPortfolioNewsArrayList){
            if (checkDuplicatesHelperHashMap == null) {
                checkDuplicatesHelperHashMap = new HashMap<String, Object>();
            }
            if(mFoundNews!=null && !checkDuplicatesHelperHashMap.containsKey(mFoundNews.getArticleId())) {
                newsAdded++;
                checkDuplicatesHelperHashMap.put(mFoundNews.getArticleId(), null);
                NonPersistentApplicationStore.dataManager.getAccount().getNews().add(mFoundNews);
            }
        }
		
		// An answer that adds nothing, or leaves the account with no news, stops further paging.
		if(NonPersistentApplicationStore.dataManager.getAccount().getNews()==null||NonPersistentApplicationStore.dataManager.getAccount().getNews().size()==0 || newsAdded == 0){
			mDownloadMoreNews = false;
			// After an earlier successful answer, with news already in the feed, the footer is
			// simply removed; otherwise the footer text changes to say there is no portfolio news.
			if(mFeedAdapter!=null && mFeedAdapter.getFirstNewsIndex()!=-1 && newsServiceSuccessfullyReturnedCounter!=0){
				if(mFeedListView!=null&&mFooterView!=null){
					mFeedListView.removeFooterView(mFooterView);
				}
			}else{
				displayNoNewsIndicator();
			}
		}
		
		newsServiceSuccessfullyReturnedCounter++;
		// Rebuilding the whole item list keeps section headers and news offsets in step with the
		// account.
		mFeedAdapter.updateItems(getFeedItems(NonPersistentApplicationStore.dataManager.getAccount()));
	}
	
	/**
	 * Leaves the footer in place but swaps its text to the no-news message and hides its progress
	 * bar.
	 */
	private void displayNoNewsIndicator(){
		if(mFooterTextView!=null){
			mFooterTextView.setText(R.string.no_portfolio_news);
		}
		if(mFooterProgressBar!=null){
			mFooterProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Undoes displayNoNewsIndicator; refreshFragmentContent uses it when paging starts over.
	 */
	private void displayLoadingNewsIndicator(){
		if(mFooterTextView!=null){
			mFooterTextView.setText(R.string.loading_more_news);
		}
		if(mFooterProgressBar!=null){
			mFooterProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
