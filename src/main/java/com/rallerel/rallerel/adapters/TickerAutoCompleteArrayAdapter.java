package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.StockMarket;
import com.rallerel.rallerel.library.restfulclient.NoInternetConnectionException;
import com.rallerel.rallerel.library.restfulclient.RestfulConstants;
import com.rallerel.rallerel.library.restfulclient.RestfulServiceHelper;
import com.rallerel.rallerel.library.restfulclient.ServiceParameterWrapper;

import java.util.ArrayList;

/**
 * Suggestions for the ticker autocomplete come from a live search request. Filtering waits for
 * that request's result before publishing.
 */
public class TickerAutoCompleteArrayAdapter extends ArrayAdapter<StockMarket> implements
        Filterable {
    /**
     * mData is static, so all instances share it. Each new adapter replaces it with an empty list.
     */
    private static ArrayList<StockMarket> mData;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Filter myFilter;
    private ArrayList<Integer> mLiveSearchRequestIds;
    private Object syncObject;
    /**
     * The list the live search answered with, for the waiting filter; null when it failed.
     */
    private ArrayList<StockMarket> mLiveSearchResults;
    /**
     * True while the filter waits for the answer to the live search it launched.
     */
    private boolean mLiveSearchPending;
    /**
     * -1 means no custom background; any other value is used as a color resource ID.
     */
    private int mCustomBackgroundColorResource = -1;
    private RestfulServiceHelper mServiceHelper;

    public int getCustomBackgroundColorResource() {
        return mCustomBackgroundColorResource;
    }

    public void setCustomBackgroundColorResource(int mCustomBackgroundColor) {
        this.mCustomBackgroundColorResource = mCustomBackgroundColor;
    }

    // Listener to handle different request types returning successfully
    private RestfulServiceHelper.OnRequestFinishedListener mOnRequestFinishedListener
            = new RestfulServiceHelper.OnRequestFinishedListener() {
        // Results are ignored unless the request ID was launched by this adapter.
        @Override
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
            // Search for the request ID in the list of launched LiveSearch request IDs. The filter
            // holds the lock from its launch until it waits, so its ID is recorded by then.
            synchronized (syncObject) {
                if (mLiveSearchRequestIds.contains (requestId)) {
                    // A result code of 0 means success
                    if (resultCode == 0) {
                        handleLiveSearchRequestSuccess(resultData);
                    }
                    // Any answer ends the filter's wait.
                    mLiveSearchPending = false;
                    syncObject.notify();
                }
            }
        }
    };


    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public StockMarket getItem(int index) {
        // An index past the end returns null instead of throwing.
        return mData != null && mData.size() > index ? mData.get(index) : null;
    }

    public TickerAutoCompleteArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        mData = new ArrayList<StockMarket>();
        syncObject = new Object();
        mLiveSearchRequestIds = new ArrayList<Integer>();
        mLayoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and then reused.
        if (myFilter == null) {
            myFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint gives results with a count of 0, and publishResults then
                    // invalidates the list.
                    if (constraint != null) {
                        // Block until the live search result arrives
                        synchronized (syncObject) {
                            mLiveSearchResults = null;
                            mLiveSearchPending = true;
                            launchLiveSearchRequestForString(constraint.toString());
                            try {
                                while (mLiveSearchPending) {
                                    syncObject.wait();
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // By now mLiveSearchResults holds the list stored by
                        // handleLiveSearchRequestSuccess, or null when the search failed.
                        filterResults.values = mLiveSearchResults;
                        filterResults.count = mLiveSearchResults != null ? mLiveSearchResults.size() : 0;
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence contraint, FilterResults results) {
                    // A new list replaces mData here, on the main thread, just before the notify.
                    if (results != null && results.values != null) {
                        mData = (ArrayList<StockMarket>) results.values;
                    }
                    // No results invalidate the data set, so the dropdown shows nothing.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return myFilter;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent){
        View view = convertView;
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_search_ics, null, false);
            // The background is applied only when a view is inflated, so
            // setCustomBackgroundColorResource must be called before rows are first drawn.
            if (mCustomBackgroundColorResource != -1) {
                // Set the view's color to one defined by the parent View via
                //  a call to setCustomBackgroundColorResource
                view.setBackgroundColor(getContext().getResources()
                        .getColor(mCustomBackgroundColorResource));
            }
        }

        TextView prefixedTickerTextView = (TextView)view
                .findViewById(R.id.search_item_prefixed_ticker);
        prefixedTickerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));
        // This reads the shared mData directly rather than through getItem.
        prefixedTickerTextView.setText(mData.get(position).getPrefixedTicker());
        TextView nameTextView = (TextView)view
                .findViewById(R.id.search_item_title);
        nameTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(getContext()));
        nameTextView.setText(mData.get(position).getName());

        return view;
    }

    private void initializeServiceHelperIfNeeded() {
        // The helper is created and the listener registered only once, on the first search.
        if (mServiceHelper == null) {
            mServiceHelper = RestfulServiceHelper.from(getContext());
            mServiceHelper.addOnRequestFinishedListener(mOnRequestFinishedListener);
        }
    }

    private void launchLiveSearchRequestForString(String queryString) {
        initializeServiceHelperIfNeeded();
        Bundle parameters = ServiceParameterWrapper.getParametersForLiveSearch(queryString);
        parameters.putInt("com.galleren.examples.restful.workerType", RestfulConstants.EXTRA_SERVICE_HELPER_WORKER_TYPE_LIVE_SEARCH);
        try {
            // The ID must be recorded before a result arrives so the listener can match it.
            mLiveSearchRequestIds.add(mServiceHelper.launchRequest(parameters));
        }
        catch (NoInternetConnectionException e) {
            // With no connection, the exception message is shown as a toast, no request ID is
            // recorded and the filter does not wait.
            ToastHelper.showLongToast(mContext, e.getMessage());
            mLiveSearchPending = false;
        }
    }

    private void handleLiveSearchRequestSuccess(Bundle resultData) {
        ArrayList<StockMarket> liveSearchResultStocks = resultData.getParcelableArrayList
                ("com.rallerel.rallerel.library.extra_result_data");
        // The waiting filter reads the list; a missing one leaves mData unchanged.
        mLiveSearchResults = liveSearchResultStocks;
    }
}
