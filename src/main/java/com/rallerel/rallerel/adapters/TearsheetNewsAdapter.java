/*
 * Feeds a ListView with a mixed list in which ListViewSection objects become non-clickable header
 * rows and every other entry is drawn as a News row with its headline and publication info.
 * determineViewTypeForPosition sorts each position by the class of its entry and is shared by
 * getItemViewType, isEnabled and getView. The adapter holds the list passed to its constructor
 * itself, so updateItems clears and refills that same caller-owned list before redrawing.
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
import com.rallerel.rallerel.library.model.ListViewSection;
import com.rallerel.rallerel.library.model.News;

import java.util.ArrayList;

//
// Adapter for display of News items in the ticker-specific tearsheet News tab.
// Handles the display of two view types: News and News Section Header.
//
public class TearsheetNewsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<Object> mFeedItems;

    public TearsheetNewsAdapter(Context context, ArrayList<Object> feedItems) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, not copied, so changes the caller makes to it become the
        // adapter's data.
        mFeedItems = feedItems;
    }

    public void updateItems(ArrayList<Object> items) {
        mFeedItems.clear();
        mFeedItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mFeedItems == null ? 0 : mFeedItems.size();
    }

    // Each view type has a different view layout, registered here
    private static final int VIEW_TYPE_SECTION = 0;
    /**
     * Values must stay within 0 to VIEW_TYPE_COUNT minus 1, since ListView indexes its recycle
     * pools by them.
     */
    private static final int VIEW_TYPE_NEWS = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return determineViewTypeForPosition(position);
    }

    private int determineViewTypeForPosition(int position) {
        // -1 marks a null list or a position outside 0 to size minus 1; getView then matches no
        // case and returns convertView untouched.
        int retval = -1;
        if (mFeedItems == null || position >= mFeedItems.size()|| position < 0) {
            retval = -1;
        } else {
            Object object = mFeedItems.get(position);
            if (object instanceof ListViewSection) {
                retval = VIEW_TYPE_SECTION;
            } else {
                // Every non-section entry is taken to be News, and getView casts it, so the list
                // may hold only these two classes.
                retval = VIEW_TYPE_NEWS;
            }
        }
        return retval;
    }

    @Override
    public Object getItem(int position) {
        return mFeedItems == null ? null : mFeedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share ID 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = determineViewTypeForPosition(position);
        // Only headers are disabled; a position given -1 still counts as enabled.
        return viewType != VIEW_TYPE_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = determineViewTypeForPosition(position);
        switch (viewType) {
            case VIEW_TYPE_NEWS:
                NewsViewHolder holder;
                // ListView passes back only views of the same type, so a non-null convertView here
                // already carries a NewsViewHolder tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_tearsheet_news, null);
                    holder = new NewsViewHolder();
                    holder.titleTextView = (TextView) convertView.findViewById(
                            R.id.feed_news_title);
                    holder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
                    holder.paperTextView = (TextView) convertView.findViewById(
                            R.id.feed_news_paper);
                    holder.paperTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(mContext));
                    convertView.setTag(holder);
                } else {
                    holder = (NewsViewHolder) convertView.getTag();
                }

                News news = (News) mFeedItems.get(position);

                if (news != null) {

                    // A null headline clears the title so a recycled row does not keep an earlier
                    // headline.
                    if (news.getHeadline() != null) {
                        holder.titleTextView.setText(news.getHeadline());
                    } else {
                        holder.titleTextView.setText(null);
                    }

                    holder.paperTextView.setText(news.getPublicationInfoString());
                }

                break;

            case VIEW_TYPE_SECTION:
                SectionViewHolder sectionHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_feed_section, null);
                    sectionHolder = new SectionViewHolder();
                    sectionHolder.titleTextView = (TextView) convertView.findViewById(
                            R.id.feed_section_title);
                    sectionHolder.titleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionViewHolder) convertView.getTag();
                }
                // Headers show the section's title; the cast holds because this type is chosen
                // only for ListViewSection entries.
                ListViewSection section = (ListViewSection) mFeedItems.get(position);
                sectionHolder.titleTextView.setText(section.getTitle());
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * The holders keep the TextViews found at inflation, with typefaces set once, in the row's tag
     * for reuse.
     */
    static class NewsViewHolder {
        TextView titleTextView;
        TextView paperTextView;
    }

    static class SectionViewHolder {
        TextView titleTextView;
    }
}
