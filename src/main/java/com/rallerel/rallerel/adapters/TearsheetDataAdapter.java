/*
 * Feeds a ListView with name/value pairs drawn in three row styles: a section header, a plain
 * name-value row, and a row with an added secondary value. The adapter keeps its own copy of the
 * pairs, which updateItems replaces before asking the list to redraw. The row style comes from
 * determineViewTypeForPosition, which getItemViewType, isEnabled and getView all share, and each
 * style keeps its views in its own holder stored in the row's tag. The bold typeface and both text
 * colors are looked up once in the constructor and reused for every row.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.ParcelableNameValuePair;

import java.util.ArrayList;

public class TearsheetDataAdapter extends BaseAdapter {
    // Adapter member variables
    private LayoutInflater mInflater;
    private Typeface mRobotoBold;
    private ArrayList<ParcelableNameValuePair> mItems;
    private int mOrangeColor;
    private int mDefaultColor;

    public TearsheetDataAdapter(Context context, ArrayList<ParcelableNameValuePair> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pairs are copied, so later changes to the caller's list show up only after
        // updateItems.
        mItems = new ArrayList<ParcelableNameValuePair>();
        mItems.addAll(items);
        mRobotoBold = TypeFacesManager.getIcsRobotoBold(context);
        mDefaultColor = context.getResources().getColor(R.color.overview_primary_text);
        mOrangeColor = context.getResources().getColor(R.color.tearsheet_data_orange);
    }

    public void updateItems(ArrayList<ParcelableNameValuePair> newItems) {
        mItems.clear();
        mItems.addAll(newItems);
        // Clearing and refilling keeps the adapter's own list object in place, and
        // notifyDataSetChanged makes the ListView fetch its rows again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ParcelableNameValuePair getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it does not follow a pair that moves after updateItems.
        return position;
    }

    /**
     * ListView uses these values as indices into its recycled view pools, so they must run from 0
     * to VIEW_TYPE_COUNT minus 1.
     */
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_ITEM_COMPLEX = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return determineViewTypeForPosition(position);
    }

    private int determineViewTypeForPosition(int position) {
        // A pair named exactly "section" (case matters) is a header; otherwise a null secondary
        // value gives a plain row and any non-null one, even an empty string, gives a complex row.
        // For example, name "Beta" with secondary null gives VIEW_TYPE_ITEM, while secondary ""
        // gives VIEW_TYPE_ITEM_COMPLEX and later shows "-". The name must not be null.
        return mItems.get(position).getName().equals("section")
                ? VIEW_TYPE_SECTION
                : mItems.get(position).getSecondaryValue() == null
                ? VIEW_TYPE_ITEM
                : VIEW_TYPE_ITEM_COMPLEX;
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = determineViewTypeForPosition(position);
        // Only the "RalleRel Score" and "Sharpe Ratio" rows are clickable, matched without regard to
        // case. Section headers are never enabled.
        return (viewType == VIEW_TYPE_ITEM || viewType == VIEW_TYPE_ITEM_COMPLEX) &&
                (mItems.get(position).getName().equalsIgnoreCase("RalleRel Score") ||
                mItems.get(position).getName().equalsIgnoreCase("Sharpe Ratio"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView of the same view type, so the tag cast in each
        // branch matches the holder created there.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM_COMPLEX:
                ItemComplexViewHolder itemHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.list_item_tearsheet_data_complex, null);
                    itemHolder = new ItemComplexViewHolder();
                    itemHolder.itemName = (TextView) convertView.findViewById(
                            R.id.tearsheet_data_complex_item_name);
                    itemHolder.itemName.setTypeface(mRobotoBold);
                    itemHolder.itemValue = (TextView) convertView.findViewById(
                            R.id.tearsheet_data_complex_item_value);
                    itemHolder.itemValue.setTypeface(mRobotoBold);
                    itemHolder.itemSecondaryValue = (TextView) convertView.findViewById(
                            R.id.tearsheet_data_complex_item_value_secondary);
                    itemHolder.itemSecondaryValue.setTypeface(mRobotoBold);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (ItemComplexViewHolder) convertView.getTag();
                }
                setTextOrEmpty(itemHolder.itemName, mItems.get(position).getName());
                setTextOrEmpty(itemHolder.itemValue, mItems.get(position).getValue());

                // Set "AVG" color to default color and value color to orange
                setTextOrEmpty(itemHolder.itemSecondaryValue, mItems.get(position).getSecondaryValue());
                // The color is set on every bind because recycled rows keep their last color: a
                // secondary text of "AVG" gets the default color and anything else, including the
                // "-" placeholder for an empty value, turns orange.
                if (!itemHolder.itemSecondaryValue.getText().equals("AVG")) {
                    itemHolder.itemSecondaryValue.setTextColor(mOrangeColor);
                }
                else {
                    itemHolder.itemSecondaryValue.setTextColor(mDefaultColor);
                }
                break;
            case VIEW_TYPE_ITEM:
                ItemViewHolder itemNoSubHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.list_item_tearsheet_data, null);
                    itemNoSubHolder = new ItemViewHolder();
                    itemNoSubHolder.itemName = (TextView) convertView.findViewById(
                            R.id.tearsheet_data_item_name);
                    itemNoSubHolder.itemName.setTypeface(mRobotoBold);
                    itemNoSubHolder.itemValue = (TextView) convertView.findViewById(
                            R.id.tearsheet_data_item_value);
                    itemNoSubHolder.itemValue.setTypeface(mRobotoBold);
                    convertView.setTag(itemNoSubHolder);
                } else {
                    itemNoSubHolder = (ItemViewHolder) convertView.getTag();
                }
                setTextOrEmpty(itemNoSubHolder.itemName, mItems.get(position).getName());
                setTextOrEmpty(itemNoSubHolder.itemValue, mItems.get(position).getValue());
                break;

            case VIEW_TYPE_SECTION:
                SectionViewHolder sectionHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_feed_section, null);
                    sectionHolder = new SectionViewHolder();
                    sectionHolder.sectionTitle = (TextView) convertView.findViewById(
                            R.id.feed_section_title);
                    sectionHolder.sectionTitle.setTypeface(mRobotoBold);
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionViewHolder) convertView.getTag();
                }
                // Headers show the pair's value, since the name is the fixed "section" marker;
                // this bypasses setTextOrEmpty, so a missing value shows nothing instead of "-".
                sectionHolder.sectionTitle.setText(mItems.get(position).getValue());
                break;
        }
        return convertView;
    }

    /**
     * Null or empty text is shown as "-", so a recycled row never keeps text from an earlier pair.
     */
    private void setTextOrEmpty(TextView tv, String text) {
        if (text != null && text.length() > 0) {
            tv.setText(text);
        }
        else {
            tv.setText("-");
        }
    }

    /**
     * Each holder caches the TextViews found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    static class SectionViewHolder {
        TextView sectionTitle;
    }
    static class ItemViewHolder {
        TextView itemName;
        TextView itemValue;
    }
    static class ItemComplexViewHolder {
        TextView itemName;
        TextView itemValue;
        TextView itemSecondaryValue;
    }


}
