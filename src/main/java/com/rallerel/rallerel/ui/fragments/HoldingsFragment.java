/*
 * Shows the account's holdings as one list. A header holds the total balance, today's change and
 * cash, and below it each non-empty portfolio and watchlist appears with its holdings.
 * onActivityCreated builds the adapter from NonPersistentApplicationStore, finds the views, then
 * adds the header and wires the adapter and listeners, so every click position is shifted by one
 * for that header. A long press on a watchlist row opens a delete quick action: it sends a delete
 * request, removes the row and ticker from the local account, rebuilds the list and asks
 * HomeActivity to reload overview data. The list type chosen through switchBetweenQuotesAndValues
 * is kept in a static field, so it is shared by every instance and survives the fragment being
 * recreated.
 */
package com.rallerel.rallerel.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.HoldingsAdapter;
import com.rallerel.rallerel.library.constants.StorageConstants;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.StockWatchlist;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.quickaction.ActionItem;
import com.rallerel.rallerel.ui.quickaction.QuickAction;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;
import com.rallerel.rallerel.utils.StringFormatterUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class HoldingsFragment extends RalleRelFragment {

    /**
     * Holds 0 or 1, is set only through switchListToType and is passed to every HoldingsAdapter
     * built here, so a new instance starts with the last type picked.
     */
    private static int mCurrentListType = 0;

    private HoldingsAdapter mHoldingsAdapter;

    private View mRootView;
    private LayoutInflater mInflater;

    private ListView mHoldingsListView;
    private TextView mTotalBalanceTextView, mTotalChangeTextView, mInCashTextView;
    private QuickAction mDeleteWatchlistHoldingQuickAction;
    private Typeface mRobotoBoldFont;

    /**
     * Holds the ListView position of the watchlist row last long-pressed, counting the header, or
     * -1 when no delete is pending; the quick action handler subtracts one from it to get the
     * adapter index.
     */
    private int mCurrentTouchedWatchlistItemIndex = -1;

    private RestfulServiceHelper mServiceHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment supplies no view.
        if (container == null) {
            return null;
        }
        RelativeLayout layoutView = (RelativeLayout) inflater.inflate(R.layout.fragment_holdings, container, false);
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initializeData builds the adapter, and initializeOverviewComponents finds
        // the list view and sets the inflater that setUpOverviewComponents needs for the header.
        initializeData();
        initializeOverviewComponents();
        setUpOverviewComponents();
    }

    private void initializeData() {

        mRobotoBoldFont = TypeFacesManager.getIcsRobotoBold(getActivity());
        // Without user data the adapter stays null and is built later by refreshFragmentContent.
        if (NonPersistentApplicationStore.isUserDataAvailable()) {
            mHoldingsAdapter = new HoldingsAdapter(getActivity(), getFeedItems(NonPersistentApplicationStore.dataManager.getAccount()), mCurrentListType);
        }
    }

    private void initializeOverviewComponents() {
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRootView = getView();
        mHoldingsListView = (ListView) mRootView.findViewById(R.id.holdings_listview);

        // An account that exists but holds nothing gets the empty-portfolio panel shown.
        if (NonPersistentApplicationStore.isUserDataAvailable() && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {
            showEmptyPortfolioContent(mRootView.findViewById(R.id.holdings_empty_portfolio));
        }

    }

    private void setUpOverviewComponents() {
        // The header is added before setAdapter, since ListView on older platform versions rejects
        // addHeaderView once an adapter is set; it also makes list position 0 the header for both
        // listeners.
        setUpHoldingsListHeader();
        if (mHoldingsAdapter != null) {
            mHoldingsListView.setAdapter(mHoldingsAdapter);
            mHoldingsListView.setOnItemClickListener(mHoldingsOnItemClickListener);
            mHoldingsListView.setOnItemLongClickListener(mHoldingsOnItemLongClickListener);
        }
        // The quick action is created even when the adapter is null, so a later refresh that
        // builds the adapter can use it at once.
        setUpDeleteWatchlistHoldingQuickAction();
    }

    private void setUpHoldingsListHeader() {
        // Inflated without a parent; the ListView becomes its parent once it is added as a header.
        View holdingsListHeaderView = mInflater.inflate(R.layout.view_holdings_header, null);

        mTotalBalanceTextView = (TextView) holdingsListHeaderView.findViewById(R.id.overview_feed_list_header_total_balance);
        mTotalBalanceTextView.setTypeface(mRobotoBoldFont);
        mTotalChangeTextView = (TextView) holdingsListHeaderView.findViewById(R.id.overview_feed_list_header_total_change);
        mTotalChangeTextView.setTypeface(mRobotoBoldFont);
        mInCashTextView = (TextView) holdingsListHeaderView.findViewById(R.id.overview_list_header_in_cash);
        mInCashTextView.setTypeface(mRobotoBoldFont);

        // Filled here and again on every refreshFragmentContent, which also calls updateHeader.
        updateHeader();

        mHoldingsListView.addHeaderView(holdingsListHeaderView);
    }

    private void updateHeader() {
        // Without a data manager or account the header keeps the text from its layout.
        if (NonPersistentApplicationStore.dataManager != null && NonPersistentApplicationStore.dataManager.getAccount() != null) {
            mTotalBalanceTextView.setText(StringFormatterUtils.getAccountTotalBalance());
            mTotalChangeTextView.setText(StringFormatterUtils.getAccountTotalChange());
            // ColorUtils picks the colour from the account's change percent for today.
            mTotalChangeTextView.setTextColor(ColorUtils.getColorForPercentage(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getTodaysChangePercent()));
            mInCashTextView.setText(StringFormatterUtils.getAccountTotalCashBalance());
        }
    }

    private void setUpDeleteWatchlistHoldingQuickAction() {
        mDeleteWatchlistHoldingQuickAction = new QuickAction((getActivity()));
        // Action id 0 is the only item, and the click handler acts only on id 0.
        ActionItem deleteItem = new ActionItem(0, "Delete");
        mDeleteWatchlistHoldingQuickAction.addActionItem(deleteItem);
        mDeleteWatchlistHoldingQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Turns the stored list position back into an adapter index; a long press on list
                // position 5 stored 5 and gives adapter item 4 here.
                mCurrentTouchedWatchlistItemIndex -= 1;
                if (actionId == 0) {
                    try {
                        // The cast holds because the long-click listener only stores positions of
                        // StockWatchlist items.
                        final StockWatchlist st = (StockWatchlist) mHoldingsAdapter.getItem(mCurrentTouchedWatchlistItemIndex);
                        final String watchlistId = st.getWatchlistId();
                        final String prefString = st.getPrefixedTicker();
                        // Launch request to delete holdings from watchlist in RalleRel servers
                        launchDeleteHoldingsFromWatchlisttRequest(watchlistId, prefString);
                        // Reached only when building the request threw no JSONException; a lost
                        // connection is only toasted inside the request method, so the row and
                        // local data are removed anyway.
                        mHoldingsAdapter.removeItemAtPosition(mCurrentTouchedWatchlistItemIndex);
                        // Remove item from local data
                        NonPersistentApplicationStore.dataManager.getAccount().getPositions().remove(prefString);
                        // Drops the ticker from the watchlist with this id, after it was taken out
                        // of the account's positions just above.
                        NonPersistentApplicationStore.dataManager.getAccount().removeWatchlistTickerById(watchlistId, prefString);

                        // Rebuilds the account's gainers and losers from the changed data.
                        NonPersistentApplicationStore.dataManager.getAccount().setUpGainersAndLosers();

                        // Rebuilds the feed from the account, so the adapter matches local data
                        // even though the row was already removed above; the cast on the next line
                        // requires the host activity to be a HomeActivity.
                        refreshFragmentContent();

                        ((HomeActivity)getActivity()).launchOverviewDataRequest();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reset also runs after a JSONException, but only for action id 0.
                    mCurrentTouchedWatchlistItemIndex = -1;
                }
            }
        });

        mDeleteWatchlistHoldingQuickAction.setAnimStyle(R.style.Animations_PopDownMenu_Right);
    }

    /**
     * Flattens the account into adapter rows: each portfolio with holdings, then its holdings,
     * then likewise for watchlists; empty ones add nothing, so no separator stands alone. For
     * example, portfolio P with 2 holdings, an empty portfolio Q and watchlist W with 1 give [P,
     * p1, p2, W, w1]. A null account gives an empty list.
     */
    private ArrayList<Object> getFeedItems(Account account) {
        ArrayList<Object> returner = new ArrayList<Object>();
        if (account == null) {
            return returner;
        }
        if (account.getPortfolios() != null) {
            for (int i = 0; i < account.getPortfolios().size(); i++) {
                // Check if there is any stock associated with this portfolio
                if (account.getPortfolios().get(i).getHoldings().size() > 0) {
                    // Add portfolio as separator
                    returner.add(account.getPortfolios().get(i));
                    for (int j = 0; j < account.getPortfolios().get(i).getHoldings().size(); j++) {
                        returner.add(account.getPortfolios().get(i).getHoldings().get(j));
                    }
                }
            }
        }
        if (account.getWatchlists() != null) {
            for (int i = 0; i < account.getWatchlists().size(); i++) {
                // Check if there is any stock associated with this watchlist
                if (account.getWatchlists().get(i).getHoldings().size() > 0) {
                    // Add watchlist as separator
                    returner.add(account.getWatchlists().get(i));
                    for (int j = 0; j < account.getWatchlists().get(i).getHoldings().size(); j++) {
                        returner.add(account.getWatchlists().get(i).getHoldings().get(j));
                    }
                }
            }
        }
        return returner;
    }

    @Override
    public void refreshFragmentContent() {
        // The adapter is built here when initializeData had no user data; otherwise only its rows
        // are replaced.
        if (mHoldingsAdapter == null) {
            mHoldingsAdapter = new HoldingsAdapter(getActivity(), getFeedItems(NonPersistentApplicationStore.dataManager.getAccount()), mCurrentListType);
            mHoldingsListView.setAdapter(mHoldingsAdapter);
            mHoldingsListView.setOnItemClickListener(mHoldingsOnItemClickListener);
            mHoldingsListView.setOnItemLongClickListener(mHoldingsOnItemLongClickListener);
        } else {
            mHoldingsAdapter.updateItems(getFeedItems(NonPersistentApplicationStore.dataManager.getAccount()));
        }

        // The empty panel is shown or hidden on every refresh, so it goes away once holdings
        // appear.
        if (NonPersistentApplicationStore.isUserDataAvailable() && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {
            showEmptyPortfolioContent(mRootView.findViewById(R.id.holdings_empty_portfolio));
        } else {
            mRootView.findViewById(R.id.holdings_empty_portfolio).setVisibility(View.GONE);
        }
        updateHeader();
    }

    private OnItemClickListener mHoldingsOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Note: Remember to always subtract one because of the header
            if (position > 1) {
                if (mHoldingsAdapter.getItem(position - 1) instanceof StockPortfolio) {
                    NavigationHelper.launchTearsheet(getActivity(), (StockPortfolio) mHoldingsAdapter.getItem(position - 1));
                } else if (mHoldingsAdapter.getItem(position - 1) instanceof StockWatchlist) {
                    NavigationHelper.launchTearsheet(getActivity(), (StockWatchlist) mHoldingsAdapter.getItem(position - 1));
                }
            }
        }
    };

    private OnItemLongClickListener mHoldingsOnItemLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
            boolean returner = false;
            // Important note: always remember that we need to remove one from
            // position because of header on list.
            position -= 1;
            // From here on, position is the adapter index.
            if (mHoldingsAdapter != null && mHoldingsAdapter.getItem(position) instanceof StockWatchlist) {
                // Stores the list position again rather than the adapter index, and the quick
                // action handler undoes this.
                mCurrentTouchedWatchlistItemIndex = position + 1;
                mDeleteWatchlistHoldingQuickAction.show(view);
                // True consumes the long press; for other rows false lets it pass on.
                returner = true;
            }

            return returner;
        }
    };

    private void switchListToType(int type) {
        // The type is stored even with no adapter, so one built later uses it.
        mCurrentListType = type;
        if (mHoldingsAdapter != null) {
            mHoldingsAdapter.setCurrentListType(type);
            // Redraws the rows in the new type; the items themselves are unchanged.
            mHoldingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void switchBetweenQuotesAndValues(int type) {
        // TYPE_STOCK_VALUE_VALUE switches to the values list (1), TYPE_STOCK_QUOTES_VALUE back to
        // the quotes list (0)
        if (type == StorageConstants.TYPE_STOCK_VALUE_VALUE) {
            switchListToType(1);
        } else if (type == StorageConstants.TYPE_STOCK_QUOTES_VALUE) {
            switchListToType(0);
        }
        // The event is posted for any type, including one matched by neither branch.
        if (FlurryManager.getSharedInstance() != null) {
            FlurryManager.getSharedInstance().postEvent("swapPercentAndDollarHoldings");
        }
    }

    private void initializeServiceHelperIfNeeded() {
        // Created once, on the first delete request.
        if (mServiceHelper == null) {
            mServiceHelper = RestfulServiceHelper.from(getActivity());
        }
    }

    private void launchDeleteHoldingsFromWatchlisttRequest(String watchlistId, String prefixedTickers) throws JSONException {
        initializeServiceHelperIfNeeded();
        Bundle parameters = ServiceParameterWrapper.getParametersForDeleteFromWatchlist(watchlistId, prefixedTickers);
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_EDIT_PORTFOLIO);
        try {
            mServiceHelper.launchRequest(parameters);
        } catch (NoInternetConnectionException ex) {
            ToastHelper.showLongToast(getActivity(), ex.getMessage());
        }
    }

}
