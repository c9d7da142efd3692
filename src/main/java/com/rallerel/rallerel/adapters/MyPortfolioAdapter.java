/*
 * Feeds a ListView from one untyped list that mixes section headers, portfolio entries, watchlists
 * and ready-made View objects. determineViewTypeForPosition picks each row's kind with instanceof
 * checks, and getItemViewType, isEnabled and getView all share it, so recycling, click handling
 * and binding agree on what a row is. getView inflates a layout only when no recycled view is
 * given, caches its text views in a holder stored as the view's tag, and then just rebinds text
 * and colors. The constructor keeps the caller's list by reference, so edits to that list show
 * after notifyDataSetChanged.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.library.utils.DateFormatterUtils;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.ListViewSection;
import com.rallerel.rallerel.library.model.MyPortfolioObject;
import com.rallerel.rallerel.library.model.Watchlist;

import java.util.ArrayList;

public class MyPortfolioAdapter extends BaseAdapter {
    /**
     * The view type values run from 0 to VIEW_TYPE_COUNT - 1, because a BaseAdapter must return
     * types in that range from getItemViewType.
     */
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_PORTFOLIO = 1;
    private static final int VIEW_TYPE_BUTTON = 2;
    private static final int VIEW_TYPE_WATCHLIST = 3;
    private static final int VIEW_TYPE_COUNT = 4;

    private Context mContext;
    /**
     * May be null; getCount then reports 0 and every lookup falls through to -1 or null.
     */
    private ArrayList<Object> mFeedItems;
    private LayoutInflater mInflater;

    public MyPortfolioAdapter(Context context, ArrayList<Object> feedItems) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFeedItems = feedItems;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only section headers are disabled. Any other type is clickable, including -1 for unknown
        // objects or out-of-range positions.
        return determineViewTypeForPosition(position) != VIEW_TYPE_SECTION;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFeedItems == null ? 0 : mFeedItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return determineViewTypeForPosition(position);
    }

    /**
     * The first matching check wins, in this order: section, View, Watchlist, portfolio. An object
     * matching none of them, a null list or a position outside 0..size-1 leaves -1.
     */
    private int determineViewTypeForPosition(int position) {
        int viewType = -1;

        if (mFeedItems != null && position < mFeedItems.size() && position >= 0) {
            Object o = mFeedItems.get(position);
            if (o instanceof ListViewSection) {
                viewType = VIEW_TYPE_SECTION;
            } else if (o instanceof View) {
                viewType = VIEW_TYPE_BUTTON;
            } else if (o instanceof Watchlist) {
                viewType = VIEW_TYPE_WATCHLIST;
            } else if (o instanceof MyPortfolioObject) {
                viewType = VIEW_TYPE_PORTFOLIO;
            }

        }
        return viewType;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null rather than throwing.
        return mFeedItems != null && position < mFeedItems.size() && position >= 0 ? mFeedItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can't be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A type of -1 matches no case, so the incoming convertView, possibly null, is returned
        // unchanged.
        int viewType = determineViewTypeForPosition(position);

        SectionViewHolder sectionHolder;
        AdviceViewHolder adviceHolder;

        switch (viewType) {
            case VIEW_TYPE_SECTION:
                if (convertView == null) {
                    convertView =  mInflater.inflate(R.layout.list_item_feed_section,null);

                    sectionHolder = new SectionViewHolder();
                    sectionHolder.titleTextView = (TextView) convertView.findViewById(R.id.feed_section_title);
                    // The typeface is set once at inflation; recycled views keep it, so rebinding
                    // only sets text.
                    sectionHolder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionViewHolder) convertView.getTag();
                }

                sectionHolder.titleTextView.setText(((ListViewSection) mFeedItems.get(position)).getTitle());

                break;

            case VIEW_TYPE_PORTFOLIO:
                if (convertView == null) {
                    convertView =  mInflater.inflate(R.layout.list_item_my_portfolio,null);

                    adviceHolder = new AdviceViewHolder();
                    adviceHolder.titleTextView = (TextView) convertView.findViewById(R.id.my_portfolio_title);
                    adviceHolder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
                    adviceHolder.infoTextView =  (TextView) convertView.findViewById(R.id.my_portfolio_info);
                    adviceHolder.infoTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                    convertView.setTag(adviceHolder);
                } else {
                    adviceHolder = (AdviceViewHolder) convertView.getTag();
                }

                // The count suffix only appears above 1, e.g. nickname "Main" with a count of 3
                // shows "Main (3)", while 1 or 0 shows "Main".
                MyPortfolioObject p = (MyPortfolioObject) mFeedItems.get(position);
                if (p!=null) {
                    if (p.getPortfolioCount()>1)
                        adviceHolder.titleTextView.setText(p.getNickName()+" ("+p.getPortfolioCount()+")");
                    else
                        adviceHolder.titleTextView.setText(p.getNickName());

                    // Status precedence: a manual portfolio shows "Manual". Otherwise a valid
                    // login shows the time since the last sync, and anything else shows "Update
                    // Failed" with the red selector.
                    if (p.isManual()) {
                        adviceHolder.infoTextView.setText("Manual");
                        adviceHolder.infoTextView.setTextColor(mContext.getResources().getColorStateList(R.drawable.advice_readed_color_selector));
                    } else if (p.isHasValidLogin()) {
                        // last sync date is in seconds
                        adviceHolder.infoTextView.setText(DateFormatterUtils.getTimePastStringFromDate(p.getLastSyncDate()*1000L));
                        adviceHolder.infoTextView.setTextColor(mContext.getResources().getColorStateList(R.drawable.advice_readed_color_selector));
                    } else {
                        adviceHolder.infoTextView.setText("Update Failed");
                        adviceHolder.infoTextView.setTextColor(mContext.getResources().getColorStateList(R.drawable.holdings_fragment_red_text_selector));
                    }
                }

                break;
            case VIEW_TYPE_BUTTON:
                // The item itself is the row, so any recycled convertView is discarded and the
                // stored View is returned as is.
                convertView = (View) mFeedItems.get(position);
                break;

            case VIEW_TYPE_WATCHLIST:
                // Watchlists reuse the portfolio row layout but bind only its title, through a
                // SectionViewHolder. The info text keeps whatever the inflated layout holds.
                if (convertView == null) {
                    convertView =  mInflater.inflate(R.layout.list_item_my_portfolio,null);

                    sectionHolder = new SectionViewHolder();
                    sectionHolder.titleTextView = (TextView) convertView.findViewById(R.id.my_portfolio_title);
                    sectionHolder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionViewHolder) convertView.getTag();
                }

                sectionHolder.titleTextView.setText(((Watchlist) mFeedItems.get(position)).getName());

                break;
        }
        return convertView;
    }

    /**
     * Holders cache findViewById results on the row's tag; the cast on reuse relies on each view
     * type always storing the same holder class.
     */
    static class SectionViewHolder {
        TextView titleTextView;
    }
    static class AdviceViewHolder {
        TextView titleTextView;
        TextView infoTextView;
    }
}
