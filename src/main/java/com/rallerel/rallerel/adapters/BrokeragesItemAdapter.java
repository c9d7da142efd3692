/*
 * Lists brokerages with their name and logo, and narrows them as a search string is typed. Two
 * references are kept: mBrokerageList holds the full set, and mFiltered holds what getView and
 * getCount show. They start as the same list object, and the filter later points mFiltered at
 * either the full list or a new list of matches. updateItems swaps both references to a new list,
 * and publishResults gives the match count to the optional listener after the refresh. updateItems
 * and the filter both lock on the full list while they clear or read it.
 */
package com.rallerel.rallerel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.library.utils.StringHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Brokerage;
import com.rallerel.rallerel.utils.ImageManager;
import com.rallerel.rallerel.utils.ListViewAdapterFilterResultChangeListener;

import java.util.ArrayList;

public class BrokeragesItemAdapter extends ArrayAdapter<Brokerage> implements Filterable {

	private Activity activity;
	private ArrayList<Brokerage> mFiltered;
	private ArrayList<Brokerage> mBrokerageList;
	private ListViewAdapterFilterResultChangeListener mFilterResultChanged;

	private Filter mFilter;
	private ImageManager mImageManager;

	public ArrayList<Brokerage> getFilteredElements() {
		return mFiltered;
	}

	public void setFilteredElements(ArrayList<Brokerage> filteredElements) {
		mFiltered = filteredElements;
	}

	public BrokeragesItemAdapter(Activity activity, int textViewResourceId, ArrayList<Brokerage> brokerageList, ListViewAdapterFilterResultChangeListener listener) {
		super(activity, textViewResourceId, brokerageList);
		// Both fields point at the list handed to ArrayAdapter, so the shown set and the full set
		// are one object until a filter runs or updateItems is called.
		mFiltered = brokerageList;
		mBrokerageList = mFiltered;
		this.activity = activity;
		mFilterResultChanged = listener;
		mImageManager = new ImageManager(activity, R.drawable.brokerage_logo_placeholder, true);
	}

	public void updateItems(ArrayList<Brokerage> brokerage) {
		if (mBrokerageList != null) {
			// Locks the old full list so a filter pass does not read it while it is being cleared.
			// mFiltered is cleared first because it may be that same object or an earlier filter
			// result.
			synchronized (mBrokerageList) {
				if (mFiltered != null)
					mFiltered.clear();
				mBrokerageList.clear();
			}
		} else if (mFiltered != null) {
			mFiltered.clear();
		}
		// After the swap the shown set is the whole new list, so any earlier filter is dropped
		// until the filter runs again.
		mFiltered = brokerage;
		mBrokerageList = brokerage;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.list_item_findyourbrokerages_brokerage, null);
			holder = new ViewHolder();

			holder.brokerageName = (TextView) convertView.findViewById(R.id.list_item_find_brokerage_brokeragename);
			holder.brokerageLogo = (ImageView) convertView.findViewById(R.id.list_item_find_brokerage_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions index mFiltered, not the list held by ArrayAdapter, which matches getCount.
		Brokerage brokerage = mFiltered.get(position);

		if (brokerage != null) {

			holder.brokerageName.setText(brokerage.getName());

			holder.brokerageName.setTypeface(TypeFacesManager.getIcsRobotoBold(activity));

			if (brokerage.getGraphic() != null) {
				// The tag lets the image loader check that the recycled view still shows this URL.
				holder.brokerageLogo.setTag(brokerage.getGraphic());
				mImageManager.displayImage(brokerage.getGraphic(), activity, holder.brokerageLogo, true);
			} else {
				// Without a URL the tag is cleared and the placeholder is set directly, so a
				// recycled row does not keep an earlier logo.
				holder.brokerageLogo.setTag(null);
				holder.brokerageLogo.setImageResource(R.drawable.brokerage_logo_placeholder);
			}
		}

		return convertView;
	}

	public static class ViewHolder {

		public TextView brokerageName;
		public ImageView brokerageLogo;
	}

	@Override
	public int getCount() {
		// Counts the current filter result, and a null result shows an empty list.
		return mFiltered != null ? mFiltered.size() : 0;
	}


	@Override
	public Filter getFilter() {
		if (mFilter == null)
			mFilter = new BrokerageNameFilter();
		return mFilter;
	}

	/*
	 * Filter brokerages by search tag
	 */
	private class BrokerageNameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence filterString) {
			// The query is lowercased and then passed through StringHelper before matching, but
			// the empty check below tests the raw query instead.
			String filterText = filterString == null ? "" : filterString.toString().toLowerCase();
			filterText = StringHelper.removeSpecialAndWhiteCharsFromString(filterText);

			FilterResults results = new FilterResults();

			// An empty or null query returns the full list object itself, so publishResults makes
			// mFiltered and mBrokerageList the same list again.
			if (filterString == null || filterString.toString().length() <= 0) {
				synchronized (mBrokerageList) {
					results.values = mBrokerageList;
					results.count = mBrokerageList.size();
				}
			} else {
				ArrayList<Brokerage> searchResultsNT = new ArrayList<Brokerage>();
				ArrayList<Brokerage> source = mBrokerageList;
				synchronized (source) {
					for (int i = 0; i < source.size(); i++) {
						Brokerage searchResultTemp = source.get(i);
						// Matching is a substring test on the lowercased search tag. For example,
						// the query "Sec" becomes "sec" and keeps a brokerage tagged "Alpha
						// Securities".
						String message = searchResultTemp.getSearchTag();
						message = message.toLowerCase();
						if (message.contains(filterText))
							searchResultsNT.add(searchResultTemp);
					}
				}
				results.count = searchResultsNT.size();
				results.values = searchResultsNT;
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			// Filter calls this on the UI thread after performFiltering, and the listener gets the
			// match count only after the list is told to redraw.
			mFiltered = (ArrayList<Brokerage>) results.values;
			notifyDataSetChanged();
			if (mFilterResultChanged != null)
				mFilterResultChanged.onFilterResultChanged(results.count);
		}
	}

}
