/*
 * Lists watchlist names for a selection dialog, one plain text row per entry of the list it was
 * given.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.Watchlist;

import java.util.ArrayList;

/**
 * Rows of the "select watchlist" dialog, one per watchlist name. Rows keep the order of the list
 * given, because the dialog's click handler maps the position back into the account's watchlists.
 */
public class WatchlistSelectionAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so position n here is entry n of that list; a
     * null argument gives an empty list.
     */
    private ArrayList<Watchlist> mWatchlists;
    private LayoutInflater mInflater;
    private Context mContext;

    public WatchlistSelectionAdapter(Context context, ArrayList<Watchlist> watchlists) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWatchlists = watchlists != null ? watchlists : new ArrayList<Watchlist>();
    }

    @Override
    public int getCount() {
        return mWatchlists.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of throwing.
        return mWatchlists.size() > position ? mWatchlists.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleTextView;
        // Rows hold a single TextView, so the tag stores the view itself instead of a holder
        // object, and the typeface is set once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_watchlist_selection_dialog, parent, false);
            titleTextView = (TextView) convertView.findViewById(R.id.watchlist_selection_dialog_item_title);
            titleTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(mContext));
            convertView.setTag(titleTextView);
        } else {
            titleTextView = (TextView) convertView.getTag();
        }
        // A null name shows an empty row, since TextView.setText treats null as empty text.
        titleTextView.setText(mWatchlists.get(position).getName());
        return convertView;
    }
}
