/*
 * Shows portfolios and watchlists as one flat list with sections. Portfolio and Watchlist objects
 * are section headers, and StockPortfolio and StockWatchlist objects are the rows beneath them.
 * determineViewTypeForPosition sorts each entry by its runtime class, and getView uses that type
 * to choose the layout, view holder and binding, so an entry of any other class gets type -1 and
 * matches no case. mCurrentListType switches holding rows between price/change columns and
 * value/day-gain columns. updateItems and removeItemAtPosition edit the given list in place, and a
 * removal may also drop the nearest watchlist header above the item, following the index checks in
 * removeWatchlistHeaderIfNeed.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Portfolio;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.StockWatchlist;
import com.rallerel.rallerel.library.model.Watchlist;
import com.rallerel.rallerel.utils.ColorUtils;

import java.util.ArrayList;

public class HoldingsAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Object> mHoldingItems;
	/**
	 * Holds LIST_TYPE_QUOTES or LIST_TYPE_VALUES, and getView treats any value other than
	 * LIST_TYPE_QUOTES like LIST_TYPE_VALUES.
	 */
	private int mCurrentListType;


	private Typeface mRobotoBoldFont;

	/**
	 * ListView recycling needs view type ids in 0..VIEW_TYPE_COUNT-1, and getItemViewType returns
	 * one of these or -1.
	 */
	private static final int VIEW_TYPE_PORTFOLIO_SECTION = 0;
	private static final int VIEW_TYPE_PORTFOLIO_HOLDING = 1;
	private static final int VIEW_TYPE_WATCHLIST_SECTION = 2;
	private static final int VIEW_TYPE_COUNT = 3;

	public static final int LIST_TYPE_QUOTES = 0;
	public static final int LIST_TYPE_VALUES = 1;

	public HoldingsAdapter(Context context, ArrayList<Object> feedItems, int listType) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Save the Details for later use
		mRobotoBoldFont =TypeFacesManager.getIcsRobotoBold(context);
		mHoldingItems = feedItems;
		mCurrentListType = listType;
	}

	public void updateItems(ArrayList<Object> portfoliosAndWatchlistsItems) {
		// Copies into the list this adapter already holds rather than replacing the reference, so
		// the list passed to the constructor changes too.
		mHoldingItems.clear();
		mHoldingItems.addAll(portfoliosAndWatchlistsItems);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// A -1 result for an out-of-range or unknown entry equals
		// AdapterView.ITEM_VIEW_TYPE_IGNORE, so that row's view is not recycled.
		return determineViewTypeForPosition(position);
	}

	/**
	 * The number of items in the list is determined by the number of holdings and sections in our array.
	 *
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mHoldingItems.size();
	}

	/**
	 * Returns the holding or section at the given position, or null if there is none.
	 *
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mHoldingItems != null && position >= 0 && mHoldingItems.size() > position ? mHoldingItems.get(position) : null;
	}

	/**
	 * Use the array index as a unique id.
	 *
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever entries before it are removed or
		// inserted.
		return position;
	}

	public void setCurrentListType(int listType){
		// Does not notify the list, so rows already on screen keep the old columns until
		// notifyDataSetChanged is called.
		mCurrentListType = listType;
	}

	/**
	 * Make a view to hold each row. Display the content in the cell
	 *
	 * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PortfolioSectionViewHolder portfolioSectionViewHolder;
		HoldingsViewHolder holdingViewHolder;
		WatchlistSectionViewHolder watchlistSectionViewHolder;

		// getItemViewType returns this same value, so ListView only hands back a convertView
		// inflated for this type, and that keeps the tag casts in each case valid.
		int holdingViewType = determineViewTypeForPosition(position);

		// When convertView is not null, we can reuse it directly, there is no need to reinflate it. We only inflate a new
		// View when the convertView supplied by ListView is null.
		switch (holdingViewType){
			case VIEW_TYPE_PORTFOLIO_SECTION:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_item_holdings_section, null);

					// Creates a PortfolioViewHolder and store references to the four children views
					portfolioSectionViewHolder = new PortfolioSectionViewHolder();
					portfolioSectionViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.holdings_section_title);
					portfolioSectionViewHolder.nameTextView.setTypeface(mRobotoBoldFont);
					portfolioSectionViewHolder.totalBalanceTextView = (TextView) convertView.findViewById(R.id.holdings_section_price);
					portfolioSectionViewHolder.totalBalanceTextView.setTypeface(mRobotoBoldFont);
					portfolioSectionViewHolder.todaysChangeTextView = (TextView) convertView.findViewById(R.id.holdings_section_change_percent);
					portfolioSectionViewHolder.todaysChangeTextView.setTypeface(mRobotoBoldFont);
					portfolioSectionViewHolder.totalCashBalanceTextView = (TextView) convertView.findViewById(R.id.holdings_section_in_cash);
					portfolioSectionViewHolder.totalCashBalanceTextView.setTypeface(mRobotoBoldFont);
					convertView.setTag(portfolioSectionViewHolder);
				} else {
					portfolioSectionViewHolder = (PortfolioSectionViewHolder) convertView.getTag();
				}

				Portfolio portfolio = (Portfolio) mHoldingItems.get(position);
				portfolioSectionViewHolder.nameTextView.setText(portfolio.getFormattedName());

				portfolioSectionViewHolder.totalBalanceTextView.setText(portfolio.getFormattedTotalBalance());
				portfolioSectionViewHolder.totalCashBalanceTextView.setText(portfolio.getFormattedTotalCashBalance());
				portfolioSectionViewHolder.todaysChangeTextView.setText(portfolio.getFormattedTodaysChange());
				// The colour comes from the numeric change percent, not from the formatted text
				// shown beside it.
				portfolioSectionViewHolder.todaysChangeTextView.setTextColor(ColorUtils.getColorForPercentage(mContext, portfolio.getTodaysChangePercent()));
			break;

			case VIEW_TYPE_PORTFOLIO_HOLDING:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_item_holdings_element, null);

					// Creates a HoldingsViewHolder and store references to the four children views
					holdingViewHolder = new HoldingsViewHolder();
					holdingViewHolder.tickerTextView = (TextView) convertView.findViewById(R.id.holdings_element_ticker);
					holdingViewHolder.tickerTextView.setTypeface(mRobotoBoldFont);
					holdingViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.holdings_element_title);
					holdingViewHolder.nameTextView.setTypeface(mRobotoBoldFont);
					holdingViewHolder.priceTextView = (TextView) convertView.findViewById(R.id.holdings_element_price);
					holdingViewHolder.priceTextView.setTypeface(mRobotoBoldFont);
					holdingViewHolder.changePercentTextView = (TextView) convertView.findViewById(R.id.holdings_element_change_percent);
					holdingViewHolder.changePercentTextView.setTypeface(mRobotoBoldFont);
					convertView.setTag(holdingViewHolder);
				} else {
					holdingViewHolder = (HoldingsViewHolder) convertView.getTag();
				}

				Object holdingObject = mHoldingItems.get(position);
				int changePercentColor;
				if (holdingObject instanceof StockPortfolio) {
					StockPortfolio portfolioHoldingObject = (StockPortfolio) holdingObject;
					holdingViewHolder.tickerTextView.setText(portfolioHoldingObject.getTicker());
					holdingViewHolder.tickerTextView.setOnClickListener(mClickListenerForTile);

					if (portfolioHoldingObject.getName() != null){
						holdingViewHolder.nameTextView.setText(portfolioHoldingObject.getName());
					}else {
						holdingViewHolder.nameTextView.setText("");
					}
					// Quotes mode shows price and change, and values mode shows position value and
					// day gain. In both modes the colour follows the change percent.
					if (mCurrentListType == LIST_TYPE_QUOTES) {
						holdingViewHolder.priceTextView.setText(portfolioHoldingObject.getFormattedPrice());
						holdingViewHolder.changePercentTextView.setText(portfolioHoldingObject.getFormattedChange());
					}else {
						holdingViewHolder.priceTextView.setText(portfolioHoldingObject.getFormattedValue());
						holdingViewHolder.changePercentTextView.setText(portfolioHoldingObject.getFormattedDayGain());
					}
					changePercentColor = ColorUtils.getColorForPercentage(mContext, portfolioHoldingObject.getChangePercent());
				}else {
					StockWatchlist watchlistHoldingObject = (StockWatchlist) holdingObject;
					holdingViewHolder.tickerTextView.setText(watchlistHoldingObject.getTicker());
					holdingViewHolder.tickerTextView.setOnClickListener(mClickListenerForTile);

					if (watchlistHoldingObject.getName() != null){
						holdingViewHolder.nameTextView.setText(watchlistHoldingObject.getName());
					}else {
						holdingViewHolder.nameTextView.setText("");
					}
					if (mCurrentListType ==  LIST_TYPE_QUOTES){
						holdingViewHolder.priceTextView.setText(watchlistHoldingObject.getFormattedPrice());
						holdingViewHolder.changePercentTextView.setText(watchlistHoldingObject.getFormattedChange());
						changePercentColor = ColorUtils.getColorForPercentage(mContext,watchlistHoldingObject.getChangePercent());
					}else {
						holdingViewHolder.priceTextView.setText("NA");
						holdingViewHolder.changePercentTextView.setText("NA");
						changePercentColor = ColorUtils.getColorForPercentage(mContext,0.0);

					}
				}
				// Ticker background and change percent text share the change color
				holdingViewHolder.tickerTextView.setBackgroundColor(changePercentColor);
				holdingViewHolder.changePercentTextView.setTextColor(changePercentColor);
				break;

			case VIEW_TYPE_WATCHLIST_SECTION:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_item_watchlist_section, null);

					// Creates a WatchlistSectionViewHolder and store references to the one children view
					watchlistSectionViewHolder = new WatchlistSectionViewHolder();
					watchlistSectionViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.watchlist_section_title);
					watchlistSectionViewHolder.nameTextView.setTypeface(mRobotoBoldFont);
					convertView.setTag(watchlistSectionViewHolder);
				} else {
					watchlistSectionViewHolder = (WatchlistSectionViewHolder) convertView.getTag();
				}
				Watchlist watchlistSection = (Watchlist) mHoldingItems.get(position);
				watchlistSectionViewHolder.nameTextView.setText(watchlistSection.getName());
			break;
		}
		return convertView;
	}

	public int determineViewTypeForPosition(int position){
		// Returns -1 for a null list, an index outside 0..size-1, or an entry of any other class.
		int viewType = -1;
		if (mHoldingItems == null || position >= mHoldingItems.size() || position < 0){
			return viewType;
		}
		// Holding classes are tested before section classes, so an object that is also a Portfolio
		// or Watchlist still gets the holding layout.
		if (mHoldingItems.get(position) instanceof StockPortfolio || mHoldingItems.get(position) instanceof StockWatchlist){
			viewType =  VIEW_TYPE_PORTFOLIO_HOLDING;
		}else if (mHoldingItems.get(position) instanceof Portfolio){
			viewType = VIEW_TYPE_PORTFOLIO_SECTION;
		}else if (mHoldingItems.get(position) instanceof Watchlist){
			viewType = VIEW_TYPE_WATCHLIST_SECTION;
		}
		return viewType;
	}

	// Shows long tickers in full as a toast
	private View.OnClickListener mClickListenerForTile = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The cutoff is a length above 4: "ABCDE" (5 characters) shows a toast, and "ABCD" (4)
			// does nothing.
			String textToShow = (String) ((TextView)view).getText();
			if (textToShow.length()>4){
				ToastHelper.showShortToast(mContext, textToShow);
			}
		}
	};

	static class PortfolioSectionViewHolder {
		TextView nameTextView;
		TextView totalBalanceTextView;
		TextView totalCashBalanceTextView;
		TextView todaysChangeTextView;
	}

	static class HoldingsViewHolder {
		TextView nameTextView;
		TextView tickerTextView;
		TextView priceTextView;
		TextView changePercentTextView;
	}

	static class WatchlistSectionViewHolder {
		TextView nameTextView;
	}

	public void removeItemAtPosition(int position){
		if (mHoldingItems != null && position > -1 && position < mHoldingItems.size()){
			int currentPosition = position;
			// The header check runs first and only looks at indices before position, so removing a
			// header shifts the target down by one. Example: for [Portfolio, StockPortfolio,
			// Watchlist, StockWatchlist] and position 3, the header at 2 is removed, then index 2
			// (the StockWatchlist) is removed, and the first two entries remain.
			boolean listWasChanged = removeWatchlistHeaderIfNeed(position);
			if (listWasChanged){
				currentPosition = currentPosition - 1;
			}
			mHoldingItems.remove(currentPosition);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the nearest Watchlist header above currentItemIndex when that header sits exactly
	 * two places before the next classified entry, or, if none follows, exactly two places before
	 * the list end. It does not notify, which is left to the caller. Example: for [Watchlist,
	 * StockWatchlist, Portfolio] and index 1, the header is at 0 and the next entry is at 2, so 2
	 * - 0 == 2 and the header is removed.
	 */
	public boolean removeWatchlistHeaderIfNeed(int currentItemIndex){
		boolean wasRemoved = false;
		int watchlistIndexForCurrentItem = findWatchlistHeaderIndexForCurrentItem(currentItemIndex);
		int nextNoneWatchlistItemIndex = findNextHeaderIndexFromCurrentIntem(currentItemIndex);

		if (watchlistIndexForCurrentItem == -1){
			return wasRemoved;
		}
		// With no classified entry after the current item, the list end is the boundary: size
		// minus the header index equal to 2 means the header and the current item are the last two
		// entries.
		if (nextNoneWatchlistItemIndex == -1){
			if (mHoldingItems.size() - watchlistIndexForCurrentItem == 2){
				mHoldingItems.remove(watchlistIndexForCurrentItem);
				wasRemoved = true;
			}
		}else if (nextNoneWatchlistItemIndex - watchlistIndexForCurrentItem == 2){
			mHoldingItems.remove(watchlistIndexForCurrentItem);
			wasRemoved = true;
		}
		return wasRemoved;
	}

	private int findWatchlistHeaderIndexForCurrentItem(int currentItemIndex){
		int watchlistIndexForCurrentItem = -1;
		int holdingsCount = mHoldingItems.size();
		// Scans upward for the closest Watchlist section without stopping at a Portfolio section,
		// and returns -1 if none lies above.
		for (int i = currentItemIndex - 1; i >= 0 && holdingsCount > 0; i--){
			if (determineViewTypeForPosition(i) == VIEW_TYPE_WATCHLIST_SECTION){
				watchlistIndexForCurrentItem = i;
				break;
			}
		}
		return watchlistIndexForCurrentItem;
	}

	/*Returns the index of the first item of known type after the current one
	* If there is none, index equals -1
	* */
	private int findNextHeaderIndexFromCurrentIntem(int currentItemIndex){
		int nextNoneWatchlistItemIndex = -1;
		int holdingsCount = mHoldingItems.size();
		// Any classified entry counts, holdings as well as sections, so if the entry right after
		// currentItemIndex is a holding or a section, its index is returned.
		for (int i = currentItemIndex + 1; i < holdingsCount; i++){
			if (determineViewTypeForPosition(i) != -1){
				nextNoneWatchlistItemIndex = i;
				break;
			}
		}
		return nextNoneWatchlistItemIndex;
	}

}
