/*
 * Decides what text the search box shows when the user picks a suggestion. A suggestion cursor
 * gives the value of its first text column, and a StockMarket item gives its prefixed ticker. Any
 * other item falls back to the standard conversion.
 */
package com.rallerel.rallerel.ui.views;

import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.rallerel.rallerel.library.model.StockMarket;

/**
 * Search view that displays suggested tickers when user use search bar.
 */
public class TickerAutoCompleteTextView extends AutoCompleteTextView{

    public TickerAutoCompleteTextView(Context context) {
        super(context);
    }

    public TickerAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TickerAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        CharSequence string;
        if (selectedItem instanceof MatrixCursor) {
            MatrixCursor mx = (MatrixCursor) selectedItem;
            // The value is read from the cursor's current row, which the list places on the chosen
            // item.
            string = mx.getString(mx.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        } else if (selectedItem instanceof StockMarket) {
            StockMarket stock = (StockMarket) selectedItem;
            if (stock != null) {
                // The field shows the prefixed ticker rather than the plain one.
                return stock.getPrefixedTicker();
            }
            string = super.convertSelectionToString(selectedItem);
        } else {
            string = super.convertSelectionToString(selectedItem);
        }
        return string;
    }

}
