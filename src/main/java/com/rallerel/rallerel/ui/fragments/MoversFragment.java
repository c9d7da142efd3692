/*
 * Shows the account's top gainers and losers from NonPersistentApplicationStore in one list, with
 * labels for when there are no movers, no gainers or no losers. The list type picks which pair of
 * lists feeds MoversAdapter: 0 uses getTopGainers and getTopLosers, and any other value uses the
 * quote variants. onActivityCreated builds the adapter, finds the views and sets the labels, then
 * applies fonts and attaches the adapter. Later, refreshFragmentContent and
 * switchBetweenQuotesAndValues reload the lists and labels for the current type. An empty account
 * shows the shared empty-portfolio panel instead.
 */
package com.rallerel.rallerel.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.MoversAdapter;
import com.rallerel.rallerel.library.constants.StorageConstants;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;

public class MoversFragment extends RalleRelFragment {
	
	// 0 shows values, 1 shows quotes
	private int mCurrentListType = 0;

	private View mRootView;
	private TextView mNoMoversTextView, mNoGainersTodayTextView, mNoLosersTodayTextView;
	private ListView mMoversListView;
	private MoversAdapter mMoversAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		RelativeLayout layoutView = (RelativeLayout) inflater.inflate(R.layout.fragment_movers, container, false);
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeData();
		initializeOverviewComponents();
		setUpOverviewComponents();
	}
	
	@Override 
	public void onResume() {
		super.onResume();
	}

	/**
	 * Built with the value lists, then given the lists for the current type if that is quotes.
	 */
	private void initializeData() {
		if (NonPersistentApplicationStore.isUserDataAvailable()) {
			mMoversAdapter = new MoversAdapter(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getTopGainers(), NonPersistentApplicationStore.dataManager.getAccount().getTopLosers(), mCurrentListType);
			// Only a non-zero type needs this step, which swaps in the quote lists through
			// updateMoversList.
			if (mCurrentListType != 0) {
				updateMoversList();
			}
		}
	}

	private void initializeOverviewComponents() {
		mRootView = getView();
		mNoMoversTextView = (TextView) mRootView.findViewById(R.id.movers_no_movers_text);
		mNoGainersTodayTextView = (TextView) mRootView.findViewById(R.id.movers_no_gainers_today);
		mNoLosersTodayTextView = (TextView) mRootView.findViewById(R.id.movers_no_losers_today);
		mMoversListView = (ListView) mRootView.findViewById(R.id.movers_listview);
		
		// Needs the label views found above, since it may call updateNoDataLabels.
		handleAvailableData();
	}
	
	private void handleAvailableData() {
		// Without user data nothing is shown or hidden, so the layout's own visibility stays.
		if (NonPersistentApplicationStore.isUserDataAvailable()) {
			if (NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {
				showEmptyPortfolioContent(mRootView.findViewById(R.id.movers_empty_portfolio));
			} else {
				mRootView.findViewById(R.id.movers_empty_portfolio).setVisibility(View.GONE);
				updateNoDataLabels();
			}
		}
	}

	private void setUpOverviewComponents() {
		// Set up fonts
		Typeface robotoBold = TypeFacesManager.getIcsRobotoBold(getActivity());
		TextView loserTitleTextView = (TextView) mRootView.findViewById(R.id.movers_losers_header_textview);
		loserTitleTextView.setTypeface(robotoBold);
		TextView gainerTitleTextView = (TextView) mRootView.findViewById(R.id.movers_gainers_header_textview);
		gainerTitleTextView.setTypeface(robotoBold);

		mNoMoversTextView.setTypeface(robotoBold);
		mNoGainersTodayTextView.setTypeface(robotoBold);
		mNoLosersTodayTextView.setTypeface(robotoBold);
		
		// Set gainers and losers adapters to listview
		if (mMoversAdapter != null) {
			// With no user data at creation the list has no adapter until refreshFragmentContent
			// builds one.
			mMoversListView.setAdapter(mMoversAdapter);
		}
	}
	
	/**
	 * Used to show up labels on gainers or losers depending on the available data 
	 * for the user's accounts
	 */
	private void updateNoDataLabels() {
		// The no-movers label takes precedence and shows alone; otherwise the gainers and losers
		// labels are set independently. INVISIBLE rather than GONE keeps their space in the
		// layout.
		if (NonPersistentApplicationStore.dataManager.getAccount().hasNoMoversForType(mCurrentListType)) {
			mNoMoversTextView.setVisibility(View.VISIBLE);
			mNoGainersTodayTextView.setVisibility(View.INVISIBLE);
			mNoLosersTodayTextView.setVisibility(View.INVISIBLE);
		} else {
			mNoMoversTextView.setVisibility(View.INVISIBLE);
			if (NonPersistentApplicationStore.dataManager.getAccount().hasNoGainersForType(mCurrentListType)) {
				mNoGainersTodayTextView.setVisibility(View.VISIBLE);
			} else {
				mNoGainersTodayTextView.setVisibility(View.INVISIBLE);
			}
			if (NonPersistentApplicationStore.dataManager.getAccount().hasNoLosersForType(mCurrentListType)) {
				mNoLosersTodayTextView.setVisibility(View.VISIBLE);
			} else {
				mNoLosersTodayTextView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void updateMoversList() {
		// Type 0 takes the plain lists and any other type takes the quote lists; the type is
		// passed to the adapter too.
		if (mCurrentListType == 0) {
			mMoversAdapter.updateItems(NonPersistentApplicationStore.dataManager.getAccount().getTopGainers(), 
					NonPersistentApplicationStore.dataManager.getAccount().getTopLosers(), mCurrentListType);
		} else {
			mMoversAdapter.updateItems(NonPersistentApplicationStore.dataManager.getAccount().getTopGainersQuote(), 
					NonPersistentApplicationStore.dataManager.getAccount().getTopLosersQuote(), mCurrentListType);
		}
	}
	
	private void switchListToType(int type) {
		mCurrentListType = type;
		// With no adapter only the type is kept, and refreshFragmentContent later builds the
		// adapter from the lists for that type.
		if (mMoversAdapter != null) {
			mMoversAdapter.setCurrentListType(type);
			updateMoversList();
			updateNoDataLabels();
		}
	}

	@Override
	public void refreshFragmentContent() {
		 if (mMoversAdapter == null) {
			// The adapter is first built here when user data was missing at creation, with the
			// lists chosen by the current type.
			if (mCurrentListType == 0) {
				mMoversAdapter = new MoversAdapter(getActivity(), 
						NonPersistentApplicationStore.dataManager.getAccount().getTopGainers(), 
						NonPersistentApplicationStore.dataManager.getAccount().getTopLosers(), mCurrentListType);
			} else {
				mMoversAdapter = new MoversAdapter(getActivity(), 
						NonPersistentApplicationStore.dataManager.getAccount().getTopGainersQuote(), 
						NonPersistentApplicationStore.dataManager.getAccount().getTopLosersQuote(), mCurrentListType);
			}
			mMoversListView.setAdapter(mMoversAdapter);
			mRootView.findViewById(R.id.movers_empty_portfolio).setVisibility(View.GONE);
		} else {
			updateMoversList();
			mRootView.findViewById(R.id.movers_empty_portfolio).setVisibility(View.GONE);
		}
		// The empty panel was hidden in both branches above; this shows it again if the account is
		// empty and otherwise updates the labels.
		handleAvailableData();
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
			FlurryManager.getSharedInstance().postEvent("swapPercentAndDollarMovers");
		}		
	}
}
