/*
 * Shows the account's advice list and lets the user open an advice or dismiss and undismiss it.
 * onActivityCreated builds the dismiss popup, looks up the views, handles an empty account, and
 * then initializeData binds an AdviceOverviewAdapter built from the advice list in
 * NonPersistentApplicationStore.dataManager. A long press stores the touched index and the dismiss
 * state in fields, and the popup's listener reads them. That listener flips the advice's hidden
 * flag, sorts the account's list so hidden advice comes last, sends the mark-as-read request and
 * notifies the adapter. refreshFragmentContent repeats the empty-account check and then binds the
 * data again.
 */
package com.rallerel.rallerel.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.AdviceOverviewAdapter;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.ui.activities.advice.AdviceDetails;
import com.rallerel.rallerel.ui.activities.advice.AdviceFundsIntro;
import com.rallerel.rallerel.ui.quickaction.ActionItem;
import com.rallerel.rallerel.ui.quickaction.QuickAction;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.Collections;
import java.util.Comparator;

public class AdviceFragment extends RalleRelFragment {

	private View mRootView;

	private LinearLayout mDisclosureListviewContainer;
	private ListView mAdviceListView;
	private ImageView noAdviceImageView;
	private View emptyPortfolioView;
	private View disclosureView;
	private AdviceOverviewAdapter adviceAdapter;
	private Button mAdviceDisclosureButton;

	private QuickAction mMarkAsReadQuickAction;
	/**
	 * The value -1 means no advice has been long-pressed yet, and the popup listener ignores any
	 * index below 0.
	 */
	private int mCurrentTouchedItemIndex = -1;
	// 2 = dismiss the touched advice, 1 = undismiss it
	private int mDismissState = 2;

	//region OnItemListeners
	private AdapterView.OnItemLongClickListener adviceOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only positions inside the account's advice list open the popup, but every long press
			// still returns true. A fresh QuickAction is built on each press, so only one action
			// item is ever shown.
			if(position < NonPersistentApplicationStore.dataManager.getAccount().getAdvices().size()) {
				setUpMarkAsReadQuickAction();
				if(!NonPersistentApplicationStore.dataManager.getAccount().getAdvices().get(position).isHidden()) {
					mDismissState = 2;
					mMarkAsReadQuickAction.addActionItem(new ActionItem(0,"Dismiss"));
				} else {
					mMarkAsReadQuickAction.addActionItem(new ActionItem(0,"Undismiss"));

					mDismissState = 1;
				}
				mCurrentTouchedItemIndex = position;
				mMarkAsReadQuickAction.show(view);
			}
			// Returning true consumes the long click, so the item click listener does not also
			// fire for the same touch.
			return true;
		}
	};

	private AdapterView.OnItemClickListener mAdviceElementOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int appPosition,
								long arg3) {

			if(adviceAdapter == null) {
				return;
			}
			// The position is checked against the adapter's count and item type, so a position
			// that is not an Advice does nothing.
			if(adviceAdapter.getCount() > appPosition && appPosition > -1 && adviceAdapter.getItem(appPosition) instanceof Advice) {
				Advice currentAdvice = (Advice) adviceAdapter.getItem(appPosition);
				Intent intent;
				// Advice with recommendation type 1 opens AdviceFundsIntro only when the user
				// preference allows it. Every other case opens AdviceDetails.
				if(currentAdvice.getRecommendationType() == 1) {
					if(SharedPreferencesWrapper.isAdviceFundInfoEnabledForUser()) {
						intent = new Intent(getActivity(), AdviceFundsIntro.class);
					} else {
						intent = new Intent(getActivity(), AdviceDetails.class);
					}
				}
				else {
					intent = new Intent(getActivity(), AdviceDetails.class);
				}
				intent.putExtra("current_advice", currentAdvice);
				startActivity(intent);
			}

		}
	};
	//endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return (container == null) ? null : (RelativeLayout) inflater
				.inflate(R.layout.fragment_advice, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order matters: initializeOverviewComponents must run before initializeData, which
		// reads the list view and containers it looks up.
		super.onActivityCreated(savedInstanceState);

		setUpMarkAsReadQuickAction();

		initializeOverviewComponents();
		setUpOverviewComponents();
		initializeData();

	}

	private void initializeData() {

		// Without a data manager or account the method returns early, and the views keep their
		// layout defaults.
		if(NonPersistentApplicationStore.dataManager == null || NonPersistentApplicationStore.dataManager.getAccount() == null) {
			return;
		}

		// A null or empty advice list hides the list container and shows the no-advice image. A
		// non-empty list does the reverse and binds the adapter and both listeners.
		if(NonPersistentApplicationStore.dataManager.getAccount().getAdvices() != null && NonPersistentApplicationStore.dataManager.getAccount().getAdvices().size()>0) {
			adviceAdapter = new AdviceOverviewAdapter(getActivity(), NonPersistentApplicationStore.dataManager.getAccount().getAdvices());

			if(mAdviceListView != null && adviceAdapter != null && mAdviceElementOnItemClickListener != null) {
				mAdviceListView.setAdapter(adviceAdapter);
				mAdviceListView.setOnItemClickListener(mAdviceElementOnItemClickListener);
				mAdviceListView.setOnItemLongClickListener(adviceOnItemLongClickListener);
				mDisclosureListviewContainer.setVisibility(View.VISIBLE);
			}

			if(noAdviceImageView != null) {
				noAdviceImageView.setVisibility(View.GONE);
			}
		} else {

			if(mDisclosureListviewContainer != null) {
				mDisclosureListviewContainer.setVisibility(View.GONE);
			}

			if(noAdviceImageView != null) {
				noAdviceImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setUpMarkAsReadQuickAction(){
		mMarkAsReadQuickAction = new QuickAction(getActivity());
		mMarkAsReadQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The bounds are checked again against the current list size, because the list may
				// have changed since the long press.
				if(mCurrentTouchedItemIndex > -1 && mCurrentTouchedItemIndex < NonPersistentApplicationStore.dataManager.getAccount().getAdvices().size()) {

					// keep a reference, sorting below may move the touched advice to another index
					Advice touchedAdvice = NonPersistentApplicationStore.dataManager.getAccount().getAdvices().get(mCurrentTouchedItemIndex);
					if(mDismissState == 2) {
						touchedAdvice.setHidden(true);
					} else {
						touchedAdvice.setHidden(false);
					}
					// AdviceComparator only separates hidden from visible advice, and
					// Collections.sort is stable, so each group keeps its order. For example,
					// dismissing A in [A, B, C] gives [B, C, A].
					Collections.sort(NonPersistentApplicationStore.dataManager.getAccount().getAdvices(),new AdviceComparator());
					// mDismissState is sent as is, so the server receives 2 for dismiss and 1 for
					// undismiss.
					sendMarkReadRequest(getActivity(), touchedAdvice.getProblemId(),
							touchedAdvice.getProblemType(),
							mDismissState);
					adviceAdapter.notifyDataSetChanged();
				}
			}
		});
		mMarkAsReadQuickAction.setAnimStyle(R.style.Animations_PopDownMenu_Right);
	}

	@Override
	public void switchBetweenQuotesAndValues(int openType) { }

	/**
	 * This method is static and needs only a Context. It builds the request bundle, tags it with
	 * the mark-as-read worker type and launches it.
	 */
	public static void sendMarkReadRequest(final Context context, java.lang.String id, java.lang.String typeName, int state) {

		final RestfulServiceHelper restfulServiceHelper = RestfulServiceHelper.from(context);
		final Bundle parameters = ServiceParameterWrapper.getParametersForAdviceMarkAsRead(id, typeName, state);

		parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_MARK_AS_READ);
		try {
			restfulServiceHelper.launchRequest(parameters);

		} catch (NoInternetConnectionException e) {
			ToastHelper.showLongToast(context, e.getMessage());
		}
	}

	private void initializeOverviewComponents() {

		// getView() returns the view inflated by onCreateView, which is why this runs from
		// onActivityCreated.
		mRootView = getView();

		mAdviceListView = (ListView) mRootView.findViewById(R.id.advice_fragment_listview);
		noAdviceImageView = (ImageView) mRootView.findViewById(R.id.advice_fragment_no_advice);

		emptyPortfolioView = mRootView.findViewById(R.id.advice_empty_portfolio);
		disclosureView = mRootView.findViewById(R.id.advice_disclosure);
		mDisclosureListviewContainer = (LinearLayout)mRootView.findViewById(R.id.advice_fragment_listview_container);

		// The button is looked up inside the disclosure view, not the root view.
		mAdviceDisclosureButton = (Button) disclosureView.findViewById(R.id.advice_disclosure_button);
		mAdviceDisclosureButton.setTypeface(TypeFacesManager.getIcsRobotoBold(getActivity()));

		mAdviceDisclosureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavigationHelper.openWebPageWithUrl(getActivity(), "https://www.advisor-site.example/advice", "Advice Disclosure");
			}
		});

		// empty account: show the empty portfolio content instead of the advice list

		if(NonPersistentApplicationStore.dataManager != null && NonPersistentApplicationStore.dataManager.getAccount() != null && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {

			// For an empty account, the empty portfolio content replaces both the advice list and
			// the no-advice image.
			if(emptyPortfolioView != null) {
				showEmptyPortfolioContent(emptyPortfolioView);
			}

			if(mDisclosureListviewContainer != null) {
				mDisclosureListviewContainer.setVisibility(View.GONE);
			}

			if(noAdviceImageView != null) {
				noAdviceImageView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * This method is called from onActivityCreated but currently does nothing.
	 */
	private void setUpOverviewComponents() {
	}


	@Override
	public void refreshFragmentContent() {

		// empty account: show the empty portfolio content instead of the advice list

		if(NonPersistentApplicationStore.dataManager != null && NonPersistentApplicationStore.dataManager.getAccount() != null && NonPersistentApplicationStore.dataManager.getAccount().isAccountEmpty()) {

			if(emptyPortfolioView != null) {
				showEmptyPortfolioContent(emptyPortfolioView);
			}

			if(mDisclosureListviewContainer != null) {
				mDisclosureListviewContainer.setVisibility(View.GONE);
			}

			if(noAdviceImageView != null) {
				noAdviceImageView.setVisibility(View.GONE);
			}

		} else {
			// For a non-empty account, the empty portfolio view is hidden so the advice list or
			// the no-advice image can show instead.
			if(emptyPortfolioView != null) {
				emptyPortfolioView.setVisibility(View.GONE);
			}
		}
		// initializeData runs in both branches, so its visibility settings are applied after the
		// ones above.
		initializeData();
	}

	/**
	 * Orders advice so that visible advice sorts before hidden advice, with no other ordering key.
	 */
	public static class AdviceComparator implements Comparator<Advice>
	{
		@Override
		public int compare(Advice advice, Advice anotherAdvice)
		{
			if(advice.isHidden() == anotherAdvice.isHidden()) {
				return 0;
			}
			// Two advices with the same hidden state compare as 0. Otherwise the hidden one
			// compares as greater, so it sorts after the visible one.
			return (advice.isHidden()) ? 1 : -1;
		}
	}
}
