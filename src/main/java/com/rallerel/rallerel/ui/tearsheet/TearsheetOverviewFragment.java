/*
 * Runs the overview tab of a stock detail screen: one ListView whose header shows a chart, the
 * quote and the user's holding, whose rows are paged news and whose footer is a loading or no-news
 * row. In onActivityCreated the stock is read from the static NonPersistentApplicationStore, the
 * views are built, a layout is picked by the stock's conversion type, and the first news page is
 * requested. News and cost-basis edits go through a lazily created RestfulServiceHelper, and
 * onRequestFinished tells their answers apart by stored request id. News pages are de-duplicated
 * by article id, and scrolling near the end asks for the page after the oldest item held. The host
 * activity must be a TearsheetActivity, which this fragment asks to reload stock or holdings data.
 */
package com.rallerel.rallerel.ui.tearsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galleren.library.utils.DateFormatterUtils;
import com.galleren.library.utils.DeviceInformationUtils;
import com.galleren.library.utils.LogHelper;
import com.galleren.library.utils.NumberFormatterUtils;
import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.TearsheetNewsAdapter;
import com.rallerel.rallerel.library.json.JsonStringCreatorUtil;
import com.rallerel.rallerel.library.model.ListViewSection;
import com.rallerel.rallerel.library.model.News;
import com.rallerel.rallerel.library.model.Portfolio;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;
import com.rallerel.rallerel.utils.RalleRelToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TearsheetOverviewFragment extends Fragment implements RestfulServiceHelper.OnRequestFinishedListener, AbsListView.OnScrollListener, ListView.OnItemClickListener {

	// Tearsheet header
	private TextView mTitleTextView;
	private TextView mTickerTextView;
	private TextView mPriceTextView;
	private TextView mChangePercentTextView;
	private TextView mChangeNetTextView;
	private TextView mDateTextView;
	private TableLayout mSummaryTableLayout;
	private TextView mSharesTextView;
	private TextView mTotalValueTextView;
	private TextView mTotalChangeTextView;
	private TextView mTotalCostTextView;
	/**
	 * A table row used as a button: it opens the cost-basis dialog only when the user has exactly
	 * one position, because the edit request names the single portfolio of mStock.
	 */
	private TableRow mTotalCostButton;
	private LinearLayout mPositionsLayout;
	private TextView mPositionsTextView;
	private PerfAndAccountChartView mStockChartView;

	// News list view
	private View mFooterView;
	private ListView mFeedListView;
	private TearsheetNewsAdapter mFeedAdapter;
	private LayoutInflater mInflater;
	private Typeface mRobotoBoldFont;
	private View mFooterProgressBar;
	private TextView mFooterTextView;

	/**
	 * Rebuilt on every getFeedItems call; its first element is always the "News" section row, so
	 * news item i sits at list position i + 2, after the header view.
	 */
	private ArrayList<Object> mFeedItems;

	private StockPortfolio mStock;

	/**
	 * All unique news received so far, in arrival order; the publish date of its last item is the
	 * cursor for the next page. Null until the first page arrives or after refreshOverview.
	 */
	private List<News> mNewsList;
	/**
	 * Used as a set of article ids already shown: only the keys matter and every value is null.
	 */
	private HashMap<String, ?> mNewsDuplicateHelperMap;

	/**
	 * True when no news request is waiting for an answer, so onScroll may send the next one.
	 */
	private boolean mLoadMoreNewsFinished;
	/**
	 * Cleared once a page brings no new article, which stops scroll paging until refreshOverview
	 * turns it back on.
	 */
	private boolean mDownloadMoreNews;
	/**
	 * Request ids from the service helper; onRequestFinished compares incoming ids against these
	 * two fields to route each answer.
	 */
	private int mLoadMoreNewsRequestId;
	/**
	 * Counts the pages that added at least one new article; zero means that no news was ever
	 * shown, which picks the no-news text over removing the footer.
	 */
	private int newsServiceSuccessCounter;

	private int mEditTotalCostRequestId;

	/**
	 * Set only for stocks opened from search (conversion type 2); makes refreshOverview also ask
	 * the activity for a fresh quote.
	 */
	private boolean mRefreshingSearchStock;

	/**
	 * The host activity cast in onActivityCreated; any other host type fails that cast.
	 */
	private TearsheetActivity mTearsheetActivity;
	/**
	 * Created by the first request, and from then on delivers every answer to onRequestFinished;
	 * onDestroy unregisters and drops it.
	 */
	private RestfulServiceHelper mServiceHelper;

	private View mRootView;

	public TearsheetOverviewFragment() {
		super();
		// Paging starts enabled. The first scroll-triggered request still waits until
		// mLoadMoreNewsFinished becomes true, which only happens once the first news response
		// arrives or its request could not be sent.
		mDownloadMoreNews = true;
	}

	// temporary solution for android bug 19917
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds a fixed entry so the saved bundle is never empty when it reaches the superclass.
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without attaching to the container; the layout root must be a LinearLayout for
		// this cast, and the news ListView inside it is looked up later through getView().
		return (container == null) ? null : (LinearLayout) inflater.inflate(R.layout.fragment_tearsheet_overview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: initData loads the stock, font and inflater that the header setup uses,
		// initializeViews needs the view from onCreateView, and the type-based refresh fills views
		// that only exist after that.
		super.onActivityCreated(savedInstanceState);
		mTearsheetActivity = (TearsheetActivity) getActivity();
		initData();
		initializeViews();
		refreshViewsAccordingToStockType();
	}

	private void initData() {
		// The stock is set elsewhere in a static store and may be null, which
		// refreshViewsAccordingToStockType reports with a toast.
		mStock = NonPersistentApplicationStore.sTearsheetStock;
		mRobotoBoldFont = TypeFacesManager.getIcsRobotoBold(getActivity().getApplicationContext());
		mInflater = LayoutInflater.from(getActivity().getApplicationContext());
	}

	private ArrayList<Object> getFeedItems(List<News> newsList) {
		// A null or empty list yields only the section row; two news items yield [section, first,
		// second].
		mFeedItems = new ArrayList<Object>();
		mFeedItems.add(new ListViewSection("News", false));
		if (newsList != null && newsList.size() > 0) {
			for (News news : newsList) {
				mFeedItems.add(news);
			}
		}
		return mFeedItems;
	}

	private void initializeViews() {
		mRootView = this.getView();
		mFeedListView = (ListView) mRootView.findViewById(R.id.tearsheet_overview_listview);
		setUpViews();
	}

	private void setUpViews() {
		// Header and footer are added before any adapter is set, which ListView requires on older
		// platform versions.
		setupFeedListHeader();
		setupFeedListFooter();
		// Without user data no adapter is set yet; the first successful news response creates it.
		// The listeners serve whichever adapter the list gets.
		if (NonPersistentApplicationStore.isUserDataAvailable()) {
			mFeedAdapter = new TearsheetNewsAdapter(getActivity().getApplicationContext(), getFeedItems(mNewsList));
			mFeedListView.setAdapter(mFeedAdapter);
		}
		mFeedListView.setOnItemClickListener(this);
		mFeedListView.setOnScrollListener(this);
	}

	private void setupFeedListHeader() {
		// Inflated without a parent, then added as the list's only header, so it takes list
		// position 0.
		final View feedListHeaderView = mInflater.inflate(R.layout.view_tearsheet_feed_header, null);

		mStockChartView = (PerfAndAccountChartView) feedListHeaderView.findViewById(R.id.tearsheet_header_stock_chart);
		mStockChartView.setContext(getActivity().getApplication());

		mTitleTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_title);
		mTitleTextView.setTypeface(mRobotoBoldFont);

		mTickerTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_view_ticker_textview);
		mTickerTextView.setTypeface(mRobotoBoldFont);

		mPriceTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_view_price);
		mPriceTextView.setTypeface(mRobotoBoldFont);
		mChangePercentTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_view_changepercent);
		mChangePercentTextView.setTypeface(mRobotoBoldFont);
		mChangeNetTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_view_changenet);
		mChangeNetTextView.setTypeface(mRobotoBoldFont);
		mDateTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_view_datetime);
		mDateTextView.setTypeface(mRobotoBoldFont);

		// Summary
		mSummaryTableLayout = (TableLayout) feedListHeaderView.findViewById(R.id.tearsheet_header_summary);
		// The summary table and the positions row start hidden; the stock-type refresh decides
		// which of them to show.
		mSummaryTableLayout.setVisibility(View.GONE);

		// Shares
		TextView sharesLabelTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_shares_label);
		sharesLabelTextView.setTypeface(mRobotoBoldFont);
		mSharesTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_shares_value);
		mSharesTextView.setTypeface(mRobotoBoldFont);

		// Total value
		TextView sharesTotalTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_total_label);
		sharesTotalTextView.setTypeface(mRobotoBoldFont);
		mTotalValueTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_total_value);
		mTotalValueTextView.setTypeface(mRobotoBoldFont);

		// Total change
		TextView sharesChangeTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_change_label);
		sharesChangeTextView.setTypeface(mRobotoBoldFont);
		mTotalChangeTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_change_value);
		mTotalChangeTextView.setTypeface(mRobotoBoldFont);

		// Total cost
		TextView cost1 = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_cost_label1);
		cost1.setTypeface(mRobotoBoldFont);
		TextView cost2 = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_cost_label2);
		cost2.setTypeface(mRobotoBoldFont);
		mTotalCostTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_cost_value);
		mTotalCostTextView.setTypeface(mRobotoBoldFont);
		mTotalCostButton = (TableRow) feedListHeaderView.findViewById(R.id.tearsheet_headet_total_cost_button);

		mPositionsLayout = (LinearLayout) feedListHeaderView.findViewById(R.id.tearsheet_header_position_container);
		mPositionsLayout.setVisibility(View.GONE);
		mPositionsTextView = (TextView) feedListHeaderView.findViewById(R.id.tearsheet_header_position_label);
		mPositionsTextView.setTypeface(mRobotoBoldFont);

		mFeedListView.addHeaderView(feedListHeaderView);
	}

	private void setupFeedListFooter() {
		// The footer shows "loading more news" with a spinner, switches to the no-news text, or is
		// removed once paging ends after some news was shown.
		mFooterView = mInflater.inflate(R.layout.view_loading, null);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		mFooterTextView = (TextView) mFooterView.findViewById(R.id.loading_text_indicator);
		mFooterTextView.setText(R.string.loading_more_news);
		mFooterTextView.setTypeface(mRobotoBoldFont);

		mFooterProgressBar = mFooterView.findViewById(R.id.loading_progress_indicator);

		mFeedListView.addFooterView(mFooterView);
	}

	private void refreshViewsAccordingToStockType() {
		// With no stock only a toast is shown: no header values, chart or news request.
		if (mStock == null) {
			ToastHelper.showLongToast(getActivity().getApplicationContext(), "The Tearsheet Object is null, please try to reaload the page");
		} else {
			// Type 1 takes the watchlist layout, type 2 the search layout, and every other value
			// the portfolio layout.
			if (mStock.getConversionType() == 1) {
				refreshViewsForWatchlistStock();
			} else if (mStock.getConversionType() == 2) {
				mRefreshingSearchStock = true;
				refreshViewsForSearchStock();
			} else {
				refreshViewsForPortfolioStock();
			}
			mStockChartView.setStockObject(mStock);
			// First news page: mNewsList is still null here, so the request carries no date
			// cursor.
			launchLoadMoreNewsRequest();

			// load the charts
			DisplayMetrics dm = new DisplayMetrics();
			// The screen metrics are handed to the chart so it can size its web content.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			mStockChartView.setUpWebViewContent(null, PerfAndAccountChartView.CHART_TYPE_STOCK, false, dm);
		}
	}

	private void refreshViewsForPortfolioStock() {
		LogHelper.d("TR", "RefreshTearshettHeader values called from 2");
		refreshTearsheetHeaderValues();
		// A portfolio stock always gets the summary and an editable cost row, and never the
		// positions line.
		mSummaryTableLayout.setVisibility(View.VISIBLE);
		mTotalCostButton.setClickable(true);
		mTotalCostButton.setFocusable(true);
		mTotalCostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditTotalCostDialog();
			}
		});
		mPositionsLayout.setVisibility(View.GONE);
		// The stock is passed as its own source, so its values are copied onto itself unless the
		// market-type branch of refreshPositionValues swaps in the account holding.
		refreshPositionValues(mStock);
	}

	private void refreshViewsForWatchlistStock() {
		LogHelper.d("TR", "RefreshTearshettHeader values called from 4");
		refreshTearsheetHeaderValues();
		mSummaryTableLayout.setVisibility(View.GONE);
		mPositionsLayout.setVisibility(View.VISIBLE);
		// The ticker shown is the plain one, not the prefixed one.
		mPositionsTextView.setText("You are watching " + mStock.getTicker());
	}

	private void refreshViewsForSearchStock() {
		Integer positionsObject = null;
		// Without user data the count stays null, becomes 0, and the stock is shown as having no
		// position.
		if (NonPersistentApplicationStore.isUserDataAvailable()) {
			positionsObject = NonPersistentApplicationStore.dataManager.getAccount().getPositions().get(mStock.getPrefixedTicker());
		}
		int positions = 0;
		if (positionsObject != null) {
			positions = Integer.valueOf(positionsObject);
		}
		// The account's positions map gives, per prefixed ticker, how many portfolios hold it,
		// with -1 for a watchlist entry; exactly one holding takes this branch.
		if (positions == 1) {
			// finds the stock
			StockPortfolio stock = NonPersistentApplicationStore.dataManager.getAccount()
					.findStockByPrefixedTicker(mStock.getPrefixedTicker());
			if (stock != null) {
				mStock = stock;
				refreshPositionValues(mStock);
			} else {
				// The count says the stock is held, but no holding with that ticker was found, so
				// fresh stock data is requested from the activity.
				mTearsheetActivity.launchStockDataRequest();
				showNoPositionLabel();
			}
			mSummaryTableLayout.setVisibility(View.VISIBLE);
			mTotalCostButton.setEnabled(true);
			mTotalCostButton.setClickable(true);
			mTotalCostButton.setFocusable(true);
			mTotalCostButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditTotalCostDialog();
				}
			});
			mPositionsLayout.setVisibility(View.GONE);
			LogHelper.d("TR", "RefreshTearshettHeader values called from 3");
			refreshTearsheetHeaderValues();

		} else if (positions > 1) {
			StockPortfolio stock = NonPersistentApplicationStore.dataManager.getAccount()
					.findStockByPrefixedTicker(mStock.getPrefixedTicker());
			if (stock != null) {
				mStock = stock;
			}

			// The summed object has no ticker, so its values are shown but not copied into mStock.
			refreshPositionValues(calculateAggregatedValues(mStock.getPrefixedTicker()));
			refreshTearsheetHeaderValues();
			mSummaryTableLayout.setVisibility(View.VISIBLE);
			// Editing is turned off here because one edit request can only name a single
			// portfolio.
			mTotalCostButton.setClickable(false);
			mTotalCostButton.setFocusable(false);
			mTotalCostButton.setEnabled(false);

			mPositionsLayout.setVisibility(View.VISIBLE);
			mPositionsTextView.setText("You have " + mStock.getPrefixedTicker() + " in " + positions + " portfolios");
		} else if (positions == -1) {
			StockPortfolio stock = NonPersistentApplicationStore.dataManager.getAccount()
					.findWatchlistStockByPrefixedTicker(mStock.getPrefixedTicker());
			if (stock != null) {
				mStock = stock;
			}
			refreshViewsForWatchlistStock();
		} else {
			// Reached for a count of 0, a missing count, or any other value.
			mTearsheetActivity.launchStockDataRequest();
			showNoPositionLabel();
		}
	}

	private void refreshTearsheetHeaderValues() {
		// Does nothing while mStock is null; otherwise fills the header from its current values.
		if (mStock != null) {
			mTitleTextView.setText(mStock.getName());
			mTickerTextView.setText(mStock.getTicker());
			LogHelper.d("TR", "refreshTearsheetHeaderValues getActivity: " + getActivity());
			// The ticker's background and the change texts below share one colour helper, keyed on
			// change percent or net change.
			mTickerTextView.setBackgroundColor(ColorUtils.getTextColorBasedOnChangePercentForTearsheet(getActivity().getApplicationContext(),
					mStock.getChangePercent()));
			// Short tickers get a larger font; see
			// decideFontSizeOfTheTickerTextViewBasedOnTickersLenght.
			mTickerTextView.setTextSize(decideFontSizeOfTheTickerTextViewBasedOnTickersLenght(mStock.getTicker()));
			mPriceTextView.setText(mStock.getFormattedPrice());

			String formattedDateString = "";
			try {
				// The trade time is parsed with one pattern and reformatted with another; any
				// failure leaves the date text empty.
				formattedDateString = DateFormatterUtils.getStringFromDateUsingPattern(
						DateFormatterUtils.getDateFromStringUsingPattern(mStock.getTradeTime(), "yyyy-MM-dd HH:mm:ss z"), "M/dd, h:mma z");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDateTextView.setText(formattedDateString);

			mChangePercentTextView.setText(mStock.getFormattedChangePercent());
			mChangePercentTextView.setTextColor(ColorUtils.getTextColorBasedOnChangePercentForTearsheet(getActivity().getApplicationContext(),
					mStock.getChangePercent()));

			mChangeNetTextView.setText(mStock.getFormattedChangeNet());
			// The net change is coloured by its own sign value rather than by the change percent.
			mChangeNetTextView.setTextColor(ColorUtils.getTextColorBasedOnChangePercentForTearsheet(getActivity().getApplicationContext(),
					mStock.getChangeNet()));
		}

	}

	/**
	 * Copies units, value, gain and cost from stock into mStock, unless stock is a total over
	 * several portfolios (it has no ticker), and shows the values of stock.
	 * A searched stock's quote holds no position, so the account's holding of that ticker (summed
	 * over its portfolios when several hold it) is shown instead, as refreshViewsForSearchStock does.
	 * Does nothing when stock is null or the fragment is detached. mStock must not be null here.
	 */
	public void refreshPositionValues(StockPortfolio stock) {
		// A market-type stock carries no holding, so when user data exists the account's holding
		// for its ticker is used instead.
		if (stock != null && stock.getConversionType() == StockPortfolio.CONVERSION_TYPE_MARKET && NonPersistentApplicationStore.isUserDataAvailable()) {
			Integer positions = NonPersistentApplicationStore.dataManager.getAccount().getPositions().get(stock.getPrefixedTicker());
			StockPortfolio held = NonPersistentApplicationStore.dataManager.getAccount().findStockByPrefixedTicker(stock.getPrefixedTicker());
			// With a count of 3 the three holdings are summed; with a count of 1 the single
			// holding is used if found; otherwise the passed stock stays.
			stock = (positions != null && positions > 1) ? calculateAggregatedValues(stock.getPrefixedTicker()) : (held != null ? held : stock);
		}
		if (stock != null && getActivity() != null) {
			mStock.resetFormattedStock();

			if (stock.getPrefixedTicker() != null) {
				mStock.setUnits(stock.getUnits());
				mStock.setValue(stock.getValue());
				mStock.setGainPercent(stock.getGainPercent());
				mStock.setGainNet(stock.getGainNet());
				mStock.setCostBasis(stock.getCostBasis());
			}

			mSharesTextView.setText(stock.getFormattedUnits());
			mTotalValueTextView.setText(stock.getFormattedValue());

			// The gain colour follows the gain percent, which can be NaN when the summed cost is
			// zero.
			mTotalChangeTextView.setTextColor(ColorUtils.getTextColorBasedOnChangePercentForTearsheet(getActivity(), stock.getGainPercent()));
			mTotalChangeTextView.setText(stock.getFormattedGain());
			mTotalCostTextView.setText(stock.getFormattedCostBasis());
		}
	}

	private void showNoPositionLabel() {
		// Drops any exchange prefix: "ex:abc" becomes "EX:ABC" and then "ABC". mStock and its
		// prefixed ticker must not be null.
		String ticker = mStock.getPrefixedTicker().toUpperCase();
		if (ticker.contains(":")) {
			ticker = ticker.substring(ticker.indexOf(":") + 1);
		}
		mPositionsTextView.setText("You do not have a position in " + ticker);
		mPositionsLayout.setVisibility(View.VISIBLE);
	}

	private void showNoNewsIndicator() {
		// Falls back from the plain ticker to the prefixed ticker without its prefix, and to an
		// empty name when neither exists.
		String ticker = "";
		if (mStock != null) {
			ticker = mStock.getTicker();
			if (ticker == null || ticker.equalsIgnoreCase("")) {
				ticker = mStock.getPrefixedTicker();
				if (ticker != null) {
					ticker = ticker.toUpperCase();
					if (ticker.contains(":"))
						ticker = ticker.substring(ticker.indexOf(":") + 1);
				}
			}
		}

		// The spinner is hidden but the footer stays in the list, so the message remains visible.
		mFooterTextView.setText("We have no news on " + ticker + " at this time.");
		mFooterProgressBar.setVisibility(View.GONE);
	}

	private void showLoadingMoreNewsIndicator() {
		// Skipped while the footer has not been built yet.
		if (mFooterTextView != null && mFooterProgressBar != null) {
			mFooterTextView.setText(R.string.loading_more_news);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void refreshOverview() {
		// Clearing the list and the seen ids makes the next request start from the newest news
		// with no cursor, and lets earlier articles show again.
		mNewsList = null;
		mNewsDuplicateHelperMap = null;
		showLoadingMoreNewsIndicator();
		launchLoadMoreNewsRequest();
		// Paging is turned back on even if an earlier empty page had stopped it.
		mDownloadMoreNews = true;
		// The list is reset to just the section row until the new first page arrives.
		if (mFeedAdapter == null) {
			mFeedAdapter = new TearsheetNewsAdapter(getActivity().getApplicationContext(), getFeedItems(mNewsList));
			mFeedListView.setAdapter(mFeedAdapter);
		} else {
			mFeedAdapter.updateItems(getFeedItems(mNewsList));
		}
		// Search stocks also reload their quote, which comes back through
		// refreshSearchStockHeaders.
		if (mRefreshingSearchStock) {
			mTearsheetActivity.launchStockDataRequest();
		}
	}

	public void refreshSearchStockHeaders(StockPortfolio stock) {
		// Before onActivityCreated has run, mRootView is null and the call is ignored.
		if (mRootView != null) {
			LogHelper.d("TR", "RefreshTearshettHeader values called from 1");
			refreshTearsheetHeaderValues();
			refreshPositionValues(stock);
		}
	}

	private void showEditTotalCostDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.DialogSimpleText);

		View dialogContent = mInflater.inflate(R.layout.dialog_with_edit_field, null);

		TextView title = (TextView) dialogContent.findViewById(R.id.dialog_with_edit_field_label);
		title.setTypeface(mRobotoBoldFont);

		final EditText inputField = (EditText) dialogContent.findViewById(R.id.dialog_with_edit_field_input);
		inputField.setTypeface(TypeFacesManager.getIcsRobotoRegular(getActivity().getApplicationContext()));
		// The keyboard is opened for the field as the dialog is built.
		DeviceInformationUtils.forceOpenSoftKeyboardForView(inputField, getActivity());

		// if cost basis is undefined leave the field empty
		if (Double.isNaN(mStock.getCostBasis())) {
			inputField.setText("");
		} else {
			// The current cost is shown with two decimals; a NaN cost leaves the field empty.
			inputField.setText("" + NumberFormatterUtils.formatDoubleForDecimals(mStock.getCostBasis(), 2));
		}
		// Puts the cursor after the prefilled text.
		inputField.setSelection(inputField.getText().toString().length());

		Button cancelButton = (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_negative);
		cancelButton.setTypeface(mRobotoBoldFont);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
				dialog.dismiss();
			}
		});

		Button doneButton = (Button) dialogContent.findViewById(R.id.dialog_with_edit_field_positive);
		doneButton.setTypeface(mRobotoBoldFont);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
				try {
					String newFormattedValue = inputField.getText().toString();
					// Commas are removed before parsing, so "1,234.50" becomes 1234.5; empty or
					// other non-numeric text goes to the NumberFormatException branch.
					launchEditCostRequest(Double.parseDouble(newFormattedValue.replace(",", "")));
					dialog.dismiss();
				} catch (NumberFormatException e) {
					ToastHelper.showShortToast(getActivity().getApplicationContext(), "Invalid number entered.");
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}
		});

		dialog.setContentView(dialogContent);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		// A late answer must not reach this fragment once it has left its activity.
		if (mServiceHelper != null) {
			mServiceHelper.removeOnRequestFinishedListener(this);
			mServiceHelper = null;
		}
		super.onDestroy();
	}

	private void initializeServiceHelperIfNeeded() {
		// Creates and registers the helper only once, so each answer reaches this fragment a
		// single time.
		if (mServiceHelper == null) {
			mServiceHelper = RestfulServiceHelper.from(getActivity().getApplicationContext());
			mServiceHelper.addOnRequestFinishedListener(this);
		}
	}

	private void launchEditCostRequest(double newCostBasis) throws JSONException {
		initializeServiceHelperIfNeeded();
		// The parameters name the stock's portfolio and carry a JSON body built from the stock and
		// the new cost.
		Bundle parameters = ServiceParameterWrapper.getParametersForEditPortfolio(
				mStock.getPortfolioId(), JsonStringCreatorUtil.getJsonParameterForEditCostBasis(mStock, newCostBasis));
		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_PORTFOLIO);

		try {
			// The id is kept so onRequestFinished can tell the edit answer from news answers.
			this.mEditTotalCostRequestId = mServiceHelper.launchRequest(parameters);
		} catch (NoInternetConnectionException e) {
			ToastHelper.showLongToast(getActivity(), e.getMessage());
		}
	}

	private void launchLoadMoreNewsRequest() {
		initializeServiceHelperIfNeeded();
		if (mStock != null) {
			// The prefixed ticker is preferred; the plain one is used when it is missing.
			String ticker = mStock.getPrefixedTicker();
			if (ticker == null) {
				ticker = mStock.getTicker();
			}

			Bundle parameters;
			// Pages after the first pass the publish date of the oldest item held; the first page
			// passes no date.
			if (mNewsList != null && mNewsList.size() > 0) {
				parameters = ServiceParameterWrapper.getParametersForLoadMoreNews(ticker, mNewsList.get(mNewsList.size() - 1).getDatePublished(),
						null);
			} else {
				parameters = ServiceParameterWrapper.getParametersForLoadMoreNews(ticker, null, null);
			}

			parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_NEWS);

			try {
				this.mLoadMoreNewsRequestId = mServiceHelper.launchRequest(parameters);
			} catch (NoInternetConnectionException e) {
				// No request went out, so the in-flight flag is released here to let a later
				// scroll try again.
				mLoadMoreNewsFinished = true;
				ToastHelper.showLongToast(getActivity(), e.getMessage());
			}
		}
	}
	
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
		// EditTotalCost
		if (requestId == this.mEditTotalCostRequestId) {
			// A result code of 0 means the call itself completed; the nested result code then
			// tells whether the server accepted it, and its message is shown when not.
			if (resultCode == 0) {
				if (resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
					ToastHelper.showLongToast(getActivity().getApplicationContext(), "Total cost basis successfully edited. Refreshing data ...");
					FlurryManager.getSharedInstance().postEvent(
							"editCostBasis");

					// A successful edit changes holdings, so the activity reloads them rather than
					// this fragment patching values.
					mTearsheetActivity.launchHoldingsDataRequest();
				} else {
					RalleRelToastHelper.showLongToast(getActivity().getApplicationContext(), resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
				}
			} else {
				RalleRelToastHelper.showLongToast(getActivity().getApplicationContext(), resultData.getString("com.galleren.examples.restful.errorMessage"));
			}
		}
		// LoadMoreNews
		else if (requestId == this.mLoadMoreNewsRequestId) {
			// Same two-level check as for the edit, with only a full success handled as news.
			if (resultCode == 0) {
				if (resultData.getInt("com.rallerel.rallerel.library.extra_result_code") == 0) {
					handleLoadMoreNewsSuccess(resultData);
				} else {
					RalleRelToastHelper.showLongToast(getActivity().getApplicationContext(), resultData.getString("com.rallerel.rallerel.library.extra_result_data"));
				}
			} else {
				RalleRelToastHelper.showLongToast(getActivity().getApplicationContext(), resultData.getString("com.galleren.examples.restful.errorMessage"));
			}
			// Set whatever the outcome, so a failed page can be retried by the next scroll.
			mLoadMoreNewsFinished = true;
		}
	}

	public void refreshPositionsTextView(boolean youAreWatching) {
		// Changes only the text; whether the positions row is visible is left as it is.
		if (youAreWatching)
			mPositionsTextView.setText("You are watching " + mStock.getTicker());
		else
			showNoPositionLabel();
	}

	@SuppressWarnings("unchecked")
	private void handleLoadMoreNewsSuccess(Bundle resultData) {
		int returnedListSize = 0;
		// The page arrives as a parcelable list under the result-data key.
		ArrayList<News> returnedNewsList = resultData.getParcelableArrayList("com.rallerel.rallerel.library.extra_result_data");

		if (mNewsDuplicateHelperMap == null) {
			mNewsDuplicateHelperMap = new HashMap<String, Object>();
		}
		if (mNewsList == null) {
			mNewsList = new ArrayList<News>();
		}
		for (News news : returnedNewsList) {
			// Skips null entries and seen ids: holding a and b, a page of a, b and c adds only c
			// and counts 1.
			if (news != null && !mNewsDuplicateHelperMap.containsKey(news.getArticleId())) {
				returnedListSize++;
				mNewsDuplicateHelperMap.put(news.getArticleId(), null);
				mNewsList.add(news);
			}
		}

		// Without user data no adapter was set during setup, so the first page creates it.
		if (mFeedAdapter == null) {
			mFeedAdapter = new TearsheetNewsAdapter(getActivity().getApplicationContext(), getFeedItems(mNewsList));
			mFeedListView.setAdapter(mFeedAdapter);
		} else {
			mFeedAdapter.updateItems(getFeedItems(mNewsList));
		}
		// Paging goes on only while a page adds something; a page of only duplicates or nothing
		// ends it.
		if (mNewsList != null && mNewsList.size() != 0 && returnedListSize != 0) {
			newsServiceSuccessCounter++;
		} else {
			mDownloadMoreNews = false;
			// If no page ever added news the no-news text is shown; otherwise the footer is
			// removed. Example: 10 new articles, then a page of duplicates, leaves the counter at
			// 1 and removes the footer.
			if (mFeedAdapter == null || mFeedAdapter.getCount() == 0 || newsServiceSuccessCounter == 0) {
				showNoNewsIndicator();
			} else if (mFeedListView != null && mFooterView != null) {
				mFeedListView.removeFooterView(mFooterView);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts include the header, section row and footer: first visible 5 with 6 visible of 12
		// gives 11 >= 11, so a load starts.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		// onScroll fires very often; clearing the flag first keeps only one news request in
		// flight.
		if (loadMore && mLoadMoreNewsFinished && mDownloadMoreNews) {
			mLoadMoreNewsFinished = false;
			launchLoadMoreNewsRequest();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 2) { // skip the header view and the news section row
			// Position 2 maps to news index 0; the footer's position is beyond the list size and
			// is ignored.
			if (mNewsList != null && (mNewsList.size() > position - 2) && ((position - 2) >= 0)) {
				String url = mNewsList.get(position - 2).getUrl();
				String title = mNewsList.get(position - 2).getHeadline();
				NavigationHelper.openWebPageWithUrl(getActivity(), url, title);
			}
		}
	}

	private float decideFontSizeOfTheTickerTextViewBasedOnTickersLenght(String ticker) {
		int lenght;
		// One to three characters get 25, four get 20, and every other length, a null ticker
		// included, keeps 13.5; "ABCDE" gets 13.5.
		float fontSize = 13.5f;

		if (ticker != null) {
			lenght = ticker.length();
		} else {
			lenght = -1;
		}

		switch (lenght) {
		case 1:
		case 2:
		case 3:
			fontSize = 25f;
			break;
		case 4:
			fontSize = 20f;
			break;
		}

		return fontSize;
	}

	/**
	 * Summarizes the total position and cost of all holdings with a given prefixed ticker across all portfolios in an account
	 * @param prefixedTicker : The prefixed ticker of the holding to summarize
	 */
	private StockPortfolio calculateAggregatedValues(String prefixedTicker) {
		StockPortfolio pos;
		double aggregatedTotalValue = 0;
		double aggregatedTotalCost = 0;
		double aggregatedTotalGainNet = 0;
		double aggregatedTotalGainPercent = 0;
		double aggregatedUnits = 0;
		
		// Needs loaded user data, since it reads the account's portfolios without a check; tickers
		// match ignoring case.
		for (Portfolio portfolio : NonPersistentApplicationStore.dataManager.getAccount().getPortfolios()) {
			for (StockPortfolio stock : portfolio.getHoldings()) {
				// NaN fields of a holding are left out of the sums rather than turning the totals
				// into NaN.
				if (prefixedTicker != null && prefixedTicker.equalsIgnoreCase(stock.getPrefixedTicker())) {
					if (!Double.isNaN(stock.getValue())) {
						aggregatedTotalValue += stock.getValue();
					}
					if (!Double.isNaN(stock.getCostBasis())) {
						aggregatedTotalCost += stock.getCostBasis();
					}
					if (!Double.isNaN(stock.getUnits())) {
						aggregatedUnits += stock.getUnits();
					}
				}
			}
		}
		// The result has no ticker set, so refreshPositionValues shows its values without copying
		// them into mStock.
		pos = new StockPortfolio();
		pos.setValue(aggregatedTotalValue);
		pos.setCostBasis(aggregatedTotalCost);
		pos.setUnits(aggregatedUnits);
		// A value of 150 against a cost of 100 gives a gain of 50 and a gain percent of 50.
		aggregatedTotalGainNet = aggregatedTotalValue - aggregatedTotalCost;
		pos.setGainNet(aggregatedTotalGainNet);
		// Set the gain percent
		aggregatedTotalGainPercent = aggregatedTotalGainNet / aggregatedTotalCost * 100;
		// aggregatedTotalCost may be zero, so the gain percent can be NaN or infinite
		try {
			pos.setGainPercent(aggregatedTotalGainPercent);
		} catch (Exception e) {
			pos.setGainPercent(Double.NaN);
		}

		pos.resetFormattedStock();
		return pos;
	}
}
