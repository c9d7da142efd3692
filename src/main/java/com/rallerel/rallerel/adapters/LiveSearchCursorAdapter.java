package com.rallerel.rallerel.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.StockMarket;

import java.util.ArrayList;

/**
 * Suggestions adapter for the action bar SearchView. SearchView only takes a CursorAdapter, so the
 * live search results are copied into a MatrixCursor with one row per stock, in the same order as
 * the stock list that getStock reads.
 */
public class LiveSearchCursorAdapter extends CursorAdapter {

    /**
     * SUGGEST_COLUMN_TEXT_1 holds the prefixed ticker; TickerAutoCompleteTextView and
     * convertToString read it back from a picked row.
     */
    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2};

    private ArrayList<StockMarket> mStocks = new ArrayList<StockMarket>();
    private Cursor mLatestCursor;
    private LayoutInflater mInflater;

    /**
     * The cursor passed in is replaced at once by one built from stocks.
     */
    public LiveSearchCursorAdapter(Context context, Cursor c, int flags, ArrayList<StockMarket> stocks) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
        updateItems(stocks);
    }

    /**
     * Replaces the suggestions with the latest search result.
     */
    public void updateItems(ArrayList<StockMarket> stocks) {
        mStocks = new ArrayList<StockMarket>();
        if (stocks != null) {
            mStocks.addAll(stocks);
        }
        mLatestCursor = buildCursor(mStocks);
        changeCursor(mLatestCursor);
    }

    public void clearItems() {
        updateItems(null);
    }

    /**
     * Returns null for a position with no stock.
     */
    public StockMarket getStock(int position) {
        return position >= 0 && position < mStocks.size() ? mStocks.get(position) : null;
    }

    /**
     * The adapter's filter hands back the cursor it read on its own thread, which can be older than
     * the one updateItems set since. Only the latest cursor is taken, so rows always match
     * getStock.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        if (cursor == mLatestCursor) {
            super.changeCursor(cursor);
        }
    }

    private static MatrixCursor buildCursor(ArrayList<StockMarket> stocks) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS, stocks.size());
        for (int i = 0; i < stocks.size(); i++) {
            StockMarket stock = stocks.get(i);
            // The row id is the list position.
            cursor.addRow(new Object[] {i, stock.getPrefixedTicker(), stock.getName()});
        }
        return cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.list_item_search_ics, parent, false);
        SuggestionViewHolder holder = new SuggestionViewHolder();
        holder.prefixedTickerTextView = (TextView) view.findViewById(R.id.search_item_prefixed_ticker);
        holder.prefixedTickerTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(context));
        holder.nameTextView = (TextView) view.findViewById(R.id.search_item_title);
        holder.nameTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(context));
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SuggestionViewHolder holder = (SuggestionViewHolder) view.getTag();
        holder.prefixedTickerTextView.setText(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        holder.nameTextView.setText(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
    }

    /**
     * The text SearchView puts in the query field when a suggestion is selected.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        if (cursor == null) {
            return "";
        }
        return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
    }

    static class SuggestionViewHolder {
        TextView prefixedTickerTextView;
        TextView nameTextView;
    }
}
