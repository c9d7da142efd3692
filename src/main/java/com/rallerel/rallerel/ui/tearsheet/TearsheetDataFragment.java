/*
 * Shows a list of name/value pairs in a tab, seeded from the hosting TearsheetActivity and
 * replaced later through refresh. The views are set up in onActivityCreated, in order: copy the
 * data, find the views, then attach the adapter. refresh may arrive before or after that setup, so
 * it looks up any missing views itself and builds the adapter if none exists yet. The item list
 * lives in a fragment field, so it outlasts a recreated view.
 */
package com.rallerel.rallerel.ui.tearsheet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.TearsheetDataAdapter;
import com.rallerel.rallerel.library.model.ParcelableNameValuePair;

import java.util.ArrayList;

public class TearsheetDataFragment extends Fragment {
    private TearsheetDataAdapter mDataAdapter;

    private ArrayList<ParcelableNameValuePair> mDataItems;

    private View mRootView;

    private View mLoadingView;
    private ListView mDataListView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Before the framework saves its own state, the bundle gets one fixed string entry, so it
        // is never null and never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created and
        // getView() stays null.
        if (container == null) {
            return null;
        }

        LinearLayout fragmentRoot = (LinearLayout) inflater.inflate(R.layout.fragment_tearsheet_data, container, false);
        return fragmentRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeData();
        initializeViews();
        setUpViews();
    }

    /**
     * The activity's items are copied only on the first call, so a later view recreation keeps
     * whatever refresh last stored. The cast means the host must be a TearsheetActivity.
     */
    private void initializeData() {
        if (mDataItems == null) {
            mDataItems = new ArrayList<ParcelableNameValuePair>();
            mDataItems.addAll(((TearsheetActivity) getActivity()).mDataItems);
        }
        mDataAdapter = new TearsheetDataAdapter(getActivity(), mDataItems);
    }

    private void initializeViews() {
        mRootView = getView();
        mLoadingView = mRootView.findViewById(R.id.tearsheet_data_loading);
        mDataListView = (ListView) mRootView.findViewById(R.id.tearsheet_data_list);
    }

    /**
     * If the list is still empty the loading view stays visible until refresh hides it.
     */
    private void setUpViews() {
        mDataListView.setAdapter(mDataAdapter);
        // Quotes that arrived before this tab was first shown are already in the list.
        if (!mDataItems.isEmpty()) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void refresh(ArrayList<ParcelableNameValuePair> newItems) {
        if (mRootView == null)
            mRootView = getView();

        // Called before the view exists, so the items are dropped rather than stored.
        if (mRootView == null)
            return;

        if (mLoadingView == null || mDataListView == null)
            initializeViews();
        // Hidden on every refresh, even when newItems is empty.
        mLoadingView.setVisibility(View.GONE);

        if (mDataItems == null) {
            mDataItems = new ArrayList<ParcelableNameValuePair>();
            mDataItems.addAll(newItems);
        } else {
            mDataItems.clear();
            mDataItems.addAll(newItems);
        }

        if (mDataAdapter == null) {
            mDataAdapter = new TearsheetDataAdapter(getActivity(), mDataItems);
            mDataListView.setAdapter(mDataAdapter);
        } else {
            // The adapter gets newItems itself, not the copy held in mDataItems.
            mDataAdapter.updateItems(newItems);
        }
    }

}
