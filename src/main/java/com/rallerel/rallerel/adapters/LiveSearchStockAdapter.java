/*
 * Feeds the search results list. The adapter holds its own copy of the hits, and updateItems swaps
 * the whole set and notifies the list. getView fills recycled rows with each hit's prefixed ticker
 * and name.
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
import com.rallerel.rallerel.library.model.StockMarket;

import java.util.ArrayList;

/**
 * Result rows of the search screen: prefixed ticker and company name of each live search hit.
 */
public class LiveSearchStockAdapter extends BaseAdapter {

    /**
     * This is an owned copy of the results and is never null, so getCount and getView need no null
     * check.
     */
    private ArrayList<StockMarket> mStocks;
    private LayoutInflater mInflater;
    private Context mContext;

    public LiveSearchStockAdapter(Context context, ArrayList<StockMarket> stocks) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the list is copied, later changes to the caller's list show up only through
        // updateItems.
        mStocks = new ArrayList<StockMarket>();
        if (stocks != null) {
            mStocks.addAll(stocks);
        }
    }

    /**
     * Replaces all rows with the latest search result, in server order.
     */
    public void updateItems(ArrayList<StockMarket> stocks) {
        mStocks.clear();
        if (stocks != null) {
            mStocks.addAll(stocks);
        }
        // Without this call the ListView keeps the old count and can ask for rows past the new
        // end.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStocks.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing; with 3 hits, position 3
        // returns null.
        return mStocks.size() > position ? mStocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        // The holder is built once per inflated row, so the view lookups and typefaces are done
        // once and a recycled row only gets new text.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_search, parent, false);
            holder = new SearchViewHolder();
            holder.prefixedTickerTextView = (TextView) convertView.findViewById(R.id.search_item_prefixed_ticker);
            holder.prefixedTickerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
            holder.nameTextView = (TextView) convertView.findViewById(R.id.search_item_title);
            holder.nameTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(mContext));
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        StockMarket stock = mStocks.get(position);
        holder.prefixedTickerTextView.setText(stock.getPrefixedTicker());
        holder.nameTextView.setText(stock.getName());
        return convertView;
    }

    static class SearchViewHolder {
        TextView prefixedTickerTextView;
        TextView nameTextView;
    }
}
