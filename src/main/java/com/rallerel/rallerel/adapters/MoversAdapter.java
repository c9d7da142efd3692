/*
 * Backs the movers list with two lists that the adapter holds as copies. getCount and the
 * getGainer/getLoser lookups line the two lists up by index, and getView binds each half of a row
 * through bindTile. bindTile reads the current list type to choose which figures to show, and
 * hooks the tile's click to the tearsheet. The list type is shared state: updateItems sets it
 * together with the data and notifies the list, while setCurrentListType changes it alone.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * Movers page list: row n pairs the n-th gainer (left tile) with the n-th loser (right tile), so
 * the row count is that of the longer list. A tile opens the stock's tearsheet.
 */
public class MoversAdapter extends BaseAdapter {

    /**
     * Same values as MoversFragment's list type: QUOTES goes with the percent-sorted lists and
     * shows price and change percent, VALUES goes with the day-gain lists and shows value and day
     * gain.
     */
    public static final int LIST_TYPE_QUOTES = 0;
    public static final int LIST_TYPE_VALUES = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * These lists are created here and never replaced, so setItems can clear and refill them and
     * they are never null.
     */
    private ArrayList<StockPortfolio> mGainers = new ArrayList<StockPortfolio>();
    private ArrayList<StockPortfolio> mLosers = new ArrayList<StockPortfolio>();
    /**
     * Holds one of the LIST_TYPE constants; bindTile shows any value other than VALUES as QUOTES.
     */
    private int mCurrentListType;

    /**
     * Looked up once in the constructor and reused for every inflated row.
     */
    private Typeface mRobotoBoldFont;
    private Typeface mRobotoRegularFont;

    public MoversAdapter(Context context, ArrayList<StockPortfolio> gainers, ArrayList<StockPortfolio> losers, int listType) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRobotoBoldFont = TypeFacesManager.getIcsRobotoBold(context);
        mRobotoRegularFont = TypeFacesManager.getIcsRobotoRegular(context);
        setItems(gainers, losers);
        mCurrentListType = listType;
    }

    /**
     * The lists are copied, since Account replaces its own lists on every refresh.
     */
    public void updateItems(ArrayList<StockPortfolio> gainers, ArrayList<StockPortfolio> losers, int listType) {
        setItems(gainers, losers);
        mCurrentListType = listType;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so rows already on screen keep their old figures until getView
     * runs for them again.
     */
    public void setCurrentListType(int listType) {
        mCurrentListType = listType;
    }

    /**
     * Both lists are cleared before copying, so a null argument leaves that side empty rather than
     * keeping stale entries.
     */
    private void setItems(ArrayList<StockPortfolio> gainers, ArrayList<StockPortfolio> losers) {
        mGainers.clear();
        mLosers.clear();
        if (gainers != null) {
            mGainers.addAll(gainers);
        }
        if (losers != null) {
            mLosers.addAll(losers);
        }
    }

    @Override
    public int getCount() {
        // For example, 5 gainers and 3 losers give 5 rows, and rows 3 and 4 have only a left tile.
        return Math.max(mGainers.size(), mLosers.size());
    }

    /**
     * Returns a two-entry list, gainer then loser, where a missing side is null.
     */
    @Override
    public Object getItem(int position) {
        // A fresh list is built on each call, so callers can keep it without it changing under
        // them.
        ArrayList<StockPortfolio> pair = new ArrayList<StockPortfolio>(2);
        pair.add(getGainer(position));
        pair.add(getLoser(position));
        return pair;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An out-of-range position gives null, which bindTile turns into a hidden tile.
     */
    private StockPortfolio getGainer(int position) {
        return position < mGainers.size() ? mGainers.get(position) : null;
    }

    private StockPortfolio getLoser(int position) {
        return position < mLosers.size() ? mLosers.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoversViewHolder holder;
        // Both tiles' views are looked up once per inflated row and kept in the holder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_movers_together, parent, false);

            holder = new MoversViewHolder();
            holder.contentLayoutL = (LinearLayout) convertView.findViewById(R.id.list_item_movers_container_l);
            holder.tickerTextViewL = (TextView) convertView.findViewById(R.id.list_item_movers_title_l);
            holder.tickerTextViewL.setTypeface(mRobotoBoldFont);
            holder.changeTextViewL = (TextView) convertView.findViewById(R.id.list_item_movers_change_l);
            holder.changeTextViewL.setTypeface(mRobotoBoldFont);
            holder.priceTextViewL = (TextView) convertView.findViewById(R.id.list_item_movers_price_l);
            holder.priceTextViewL.setTypeface(mRobotoRegularFont);

            holder.contentLayoutR = (LinearLayout) convertView.findViewById(R.id.list_item_movers_container_r);
            holder.tickerTextViewR = (TextView) convertView.findViewById(R.id.list_item_movers_title_r);
            holder.tickerTextViewR.setTypeface(mRobotoBoldFont);
            holder.changeTextViewR = (TextView) convertView.findViewById(R.id.list_item_movers_change_r);
            holder.changeTextViewR.setTypeface(mRobotoBoldFont);
            holder.priceTextViewR = (TextView) convertView.findViewById(R.id.list_item_movers_price_r);
            holder.priceTextViewR.setTypeface(mRobotoRegularFont);

            convertView.setTag(holder);
        } else {
            holder = (MoversViewHolder) convertView.getTag();
        }

        // Both sides are rebound on every call, because a recycled row may still show another
        // position's stocks or a hidden tile.
        bindTile(getGainer(position), holder.contentLayoutL, holder.tickerTextViewL, holder.priceTextViewL, holder.changeTextViewL);
        bindTile(getLoser(position), holder.contentLayoutR, holder.tickerTextViewR, holder.priceTextViewR, holder.changeTextViewR);
        return convertView;
    }

    private void bindTile(final StockPortfolio stock, LinearLayout container, TextView tickerTextView, TextView priceTextView,
            TextView changeTextView) {
        if (stock == null) {
            // INVISIBLE keeps the tile's space in the row, unlike GONE.
            container.setVisibility(View.INVISIBLE);
            // Clears any listener a recycled tile may still hold, so tapping the blank area does
            // not open a stock shown earlier.
            container.setOnClickListener(null);
            return;
        }
        // Needed because a recycled tile may have been hidden for a shorter list.
        container.setVisibility(View.VISIBLE);
        tickerTextView.setText(stock.getTicker());
        if (mCurrentListType == LIST_TYPE_VALUES) {
            priceTextView.setText(stock.getFormattedValue());
            changeTextView.setText(stock.getFormattedDayGainNet());
        } else {
            priceTextView.setText(stock.getFormattedPrice());
            changeTextView.setText(stock.getFormattedChangePercent());
        }
        // The tile colour follows the change percent in both modes. ColorUtils has no drawable for
        // a 0 or NaN change, which gets the neutral colour so the white text stays readable.
        Drawable background = ColorUtils.getBackgroundDrawableForHoldingWithChange(mContext, stock.getChangePercent());
        if (background != null) {
            // The background is set on every bind, since a recycled tile keeps the previous
            // stock's background.
            container.setBackgroundDrawable(background);
        } else {
            container.setBackgroundResource(R.color.holding_neutral);
        }
        // stock is final, so the listener captures this row's stock; the new listener replaces any
        // left on the recycled tile.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.launchTearsheet(mContext, stock);
            }
        });
    }

    static class MoversViewHolder {
        // Gainer
        LinearLayout contentLayoutL;
        TextView tickerTextViewL;
        TextView priceTextViewL;
        TextView changeTextViewL;

        // Loser
        LinearLayout contentLayoutR;
        TextView tickerTextViewR;
        TextView priceTextViewR;
        TextView changeTextViewR;
    }
}
