package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.textwatchers.ManualStockArrayAdapterCostBasisTextWatcher;
import com.rallerel.rallerel.adapters.textwatchers.ManualStockArrayAdapterShareTextWatcher;
import com.rallerel.rallerel.adapters.textwatchers.ManualStockArrayAdapterTickerTextWatcher;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.ui.views.TickerAutoCompleteTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Editable holding rows (ticker, shares, cost basis) of the manual portfolio screen. The rows are
 * the activity's own list; the text watchers write every change straight into the StockPortfolio
 * of the row, found through the position kept in each field's tag.
 */
public class ImportManualPortfolioAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<StockPortfolio> mItems;

    // One flag for the rows and the activity's name and cash fields.
    private boolean mDataWasEdited;

    /**
     * Row and field that last had focus. A notifyDataSetChanged rebinds the rows, and getView gives
     * the focus back to that field so typing is not interrupted.
     */
    private int mFocusedPosition = -1;
    private int mFocusedFieldId;
    private View mFocusedView;

    // Shared by all ticker fields; only the focused field shows its dropdown.
    private TickerAutoCompleteArrayAdapter mTickerSuggestionsAdapter;

    public ImportManualPortfolioAdapter(Context context, ArrayList<StockPortfolio> items) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items != null ? items : new ArrayList<StockPortfolio>();
        mTickerSuggestionsAdapter = new TickerAutoCompleteArrayAdapter(context, R.layout.list_item_search_ics);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && mItems.size() > position ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends a blank holding, with NaN units and cost basis like the activity's first row.
     */
    public void addEmptyRow() {
        StockPortfolio stock = new StockPortfolio();
        stock.setUnits(Double.NaN);
        stock.setCostBasis(Double.NaN);
        mItems.add(stock);
        notifyDataSetChanged();
    }

    /**
     * First row without a ticker or without a share count, or -1 when every row is filled in.
     */
    public int getFirstEmptyRowIndex() {
        for (int i = 0; i < mItems.size(); i++) {
            StockPortfolio stock = mItems.get(i);
            if (isTickerEmpty(stock) || Double.isNaN(stock.getUnits())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every row, blank ones included; the request builder skips rows without a ticker.
     */
    public ArrayList<StockPortfolio> getAllData() {
        return mItems;
    }

    /**
     * The rows with a ticker, the same rows that the save request sends.
     */
    public ArrayList<StockPortfolio> getAllValidData() {
        ArrayList<StockPortfolio> validData = new ArrayList<StockPortfolio>();
        for (StockPortfolio stock : mItems) {
            if (!isTickerEmpty(stock)) {
                validData.add(stock);
            }
        }
        return validData;
    }

    /**
     * Takes the given list as the rows, e.g. the one restored from the saved instance state.
     */
    public void updateItems(ArrayList<StockPortfolio> items) {
        mItems = items != null ? items : new ArrayList<StockPortfolio>();
        clearLastSavedFocus();
        notifyDataSetChanged();
    }

    public boolean isDataWasEdited() {
        return mDataWasEdited;
    }

    public void setDataWasEdited(boolean dataWasEdited) {
        mDataWasEdited = dataWasEdited;
    }

    /**
     * Forgets the focused field and takes the focus from it, so a row scrolled out and recycled
     * does not pull the focus back.
     */
    public void clearLastSavedFocus() {
        if (mFocusedView != null) {
            mFocusedView.clearFocus();
        }
        mFocusedPosition = -1;
        mFocusedFieldId = 0;
        mFocusedView = null;
    }

    private static boolean isTickerEmpty(StockPortfolio stock) {
        return stock == null || stock.getTicker() == null || stock.getTicker().trim().length() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManualImportViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_manual_import_item, parent, false);

            holder = new ManualImportViewHolder();
            holder.tickerEditText = (TickerAutoCompleteTextView) convertView.findViewById(R.id.list_item_manual_portfolio_setup_ticker_name);
            holder.tickerEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(mContext));
            holder.sharesEditText = (EditText) convertView.findViewById(R.id.list_item_manual_portfolio_setup_ticker_share_field);
            holder.sharesEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(mContext));
            holder.costBasisEditText = (EditText) convertView.findViewById(R.id.list_item_manual_portfolio_setup_ticker_cost_field);
            holder.costBasisEditText.setTypeface(TypeFacesManager.getIcsRobotoRegular(mContext));

            // Each watcher reads its field's tag at change time, so it follows the row that the
            // recycled view shows.
            holder.tickerWatcher = new ManualStockArrayAdapterTickerTextWatcher(holder.tickerEditText, this);
            holder.sharesWatcher = new ManualStockArrayAdapterShareTextWatcher(holder.sharesEditText, this);
            holder.costBasisWatcher = new ManualStockArrayAdapterCostBasisTextWatcher(holder.costBasisEditText, this);

            holder.tickerEditText.setOnFocusChangeListener(mOnFieldFocusChangeListener);
            holder.sharesEditText.setOnFocusChangeListener(mOnFieldFocusChangeListener);
            holder.costBasisEditText.setOnFocusChangeListener(mOnFieldFocusChangeListener);

            convertView.setTag(holder);
        } else {
            holder = (ManualImportViewHolder) convertView.getTag();
        }

        StockPortfolio stock = mItems.get(position);

        // The watchers are off while the row's values are filled in: otherwise showing another
        // row's text in a recycled view would count as a user edit.
        holder.tickerEditText.removeTextChangedListener(holder.tickerWatcher);
        holder.sharesEditText.removeTextChangedListener(holder.sharesWatcher);
        holder.costBasisEditText.removeTextChangedListener(holder.costBasisWatcher);

        holder.tickerEditText.setTag(position);
        holder.sharesEditText.setTag(position);
        holder.costBasisEditText.setTag(position);

        // Without its adapter the ticker field has no filter, so filling it in starts no live
        // search (setText(text, false) needs API 17).
        holder.tickerEditText.setAdapter((TickerAutoCompleteArrayAdapter) null);
        holder.tickerEditText.setText(stock.getTicker() != null ? stock.getTicker() : "");
        holder.tickerEditText.setAdapter(mTickerSuggestionsAdapter);
        holder.sharesEditText.setText(formatNumber(stock.getUnits()));
        holder.costBasisEditText.setText(formatNumber(stock.getCostBasis()));

        holder.tickerEditText.addTextChangedListener(holder.tickerWatcher);
        holder.sharesEditText.addTextChangedListener(holder.sharesWatcher);
        holder.costBasisEditText.addTextChangedListener(holder.costBasisWatcher);

        if (position == mFocusedPosition) {
            View focusedField = convertView.findViewById(mFocusedFieldId);
            if (focusedField != null) {
                focusedField.requestFocus();
                if (focusedField instanceof EditText) {
                    EditText editText = (EditText) focusedField;
                    editText.setSelection(editText.getText().length());
                }
            }
        }
        return convertView;
    }

    private View.OnFocusChangeListener mOnFieldFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && v.getTag() instanceof Integer) {
                mFocusedPosition = (Integer) v.getTag();
                mFocusedFieldId = v.getId();
                mFocusedView = v;
            }
        }
    };

    /**
     * NaN, meaning no value, shows as an empty field; other values without trailing zeros, e.g.
     * 10.0 as "10" and 12.50 as "12.5".
     */
    private static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    static class ManualImportViewHolder {
        TickerAutoCompleteTextView tickerEditText;
        EditText sharesEditText;
        EditText costBasisEditText;

        ManualStockArrayAdapterTickerTextWatcher tickerWatcher;
        ManualStockArrayAdapterShareTextWatcher sharesWatcher;
        ManualStockArrayAdapterCostBasisTextWatcher costBasisWatcher;
    }
}
