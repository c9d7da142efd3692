package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.analytics.AnalyticsDetail;

import java.util.ArrayList;

/**
 * Adapter for AnalyticsDetail rows. The list is kept by reference and never copied, so the
 * caller's later changes to it show up after notifyDataSetChanged.
 */
public class AnalyticsDetailAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<AnalyticsDetail> mItems;

	public AnalyticsDetailAdapter(Context context, ArrayList<AnalyticsDetail> feedItems) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Save the Details for later use
		mItems = feedItems;
	}

	/**
	 * The number of items in the list is determined by the number of details in our array.
	 *
	 * @see android.widget.ListAdapter#getCount()
	 */
	
	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	/**
	 * Returns the detail at the given position, or null if there is none.
	 *
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return mItems != null && mItems.size() > position ? mItems.get(position) : null;
	}

	/**
	 * All items share the same id.
	 *
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids never tell rows apart.
		return 0;
	}

	/**
	 * Make a view to hold each row. Display the content in the cell
	 *
	 * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssetAllocationViewHolder currentViewHolder;

		// When convertView is not null, we can reuse it directly, there is no need to reinflate it. We only inflate a new
		// View when the convertView supplied by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_analytics_detail, null);

			// Creates a ViewHolder and store references to the three children views
			// we want to bind data to.
			currentViewHolder = new AssetAllocationViewHolder();
			currentViewHolder.textLeft = (TextView) convertView.findViewById(R.id.analytics_detail_content1);
			currentViewHolder.textLeft.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
			currentViewHolder.textRight = (TextView) convertView.findViewById(R.id.analytics_detail_content2);
			currentViewHolder.textRight.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

			currentViewHolder.youTextView = (TextView) convertView.findViewById(R.id.analytics_detail_you_text);
			currentViewHolder.youTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

			convertView.setTag(currentViewHolder);

		} else {
			currentViewHolder = (AssetAllocationViewHolder) convertView.getTag();
			// A recycled row may still show the "you" label from its last use. It is hidden here
			// and shown again below only for the user's own entry, so the label never carries over
			// to another row.
			currentViewHolder.youTextView.setVisibility(View.GONE);
		}

		
		currentViewHolder.textLeft.setText(mItems.get(position).getName());
		//TODO: Make currency format
		currentViewHolder.textRight.setText(""+mItems.get(position).getValue());

		// Pairs with the reset above. Only this branch makes the label visible.
		if (mItems.get(position).isYou()){
			currentViewHolder.youTextView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	

	/**
	 * Caches the three child views so findViewById runs only when a row is inflated.
	 */
	static class AssetAllocationViewHolder {
		TextView textLeft;
		TextView textRight;

		TextView youTextView;
	}
}
