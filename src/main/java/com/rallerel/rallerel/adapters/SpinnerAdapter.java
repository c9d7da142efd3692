/*
 * Shows a list of strings in a spinner, drawing the selected item as a TextView in bold Roboto
 * with the overview primary text color; only getView is overridden, so the dropdown rows still
 * come from ArrayAdapter's own handling.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;

import java.util.ArrayList;

//
// Use a custom view for spinner items
//
public class SpinnerAdapter extends ArrayAdapter<String> {

    private ArrayList<String> mItems;
    private Context mContext;
    private LayoutInflater mInflater;

    public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        mItems = objects;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight back to TextView, so the root of view_spinner_item must
        // itself be a TextView; typeface, text and color are set again on every call.
        TextView itemTextView = (TextView) convertView;
        if (itemTextView == null) {
            itemTextView = (TextView) mInflater.inflate(R.layout.view_spinner_item, null);
        }
        itemTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));
        itemTextView.setText(mItems.get(position));
        itemTextView.setTextColor(mContext.getResources().getColor(R.color.overview_primary_text));
        return itemTextView;
    }

}
