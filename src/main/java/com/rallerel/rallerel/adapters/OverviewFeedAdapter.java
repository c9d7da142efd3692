/*
 * Feeds the overview ListView from one mixed list of section headers, advice items, news items and
 * ArrayLists that pair two StockPortfolio entries, choosing each row's kind with instanceof. Rows
 * are inflated only when no recycled view is given, their views are cached in holder objects set
 * as the view tag, and every getView call rebinds them. Beside the list, the adapter tracks the
 * indexes of the first advice and first news items. setFirstItemIndexes recomputes them after
 * construction, updateItems and removeItemAtPosition. getView also updates mover-row state
 * (hasGainer, hasLooser and the recorded label positions), which updateItems resets. Clicking
 * either half of a mover row opens a tearsheet for that half's holding, found through the row
 * position stored as the clicked layout's tag.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.ListViewSection;
import com.rallerel.rallerel.library.model.News;
import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.ArrayList;

public class OverviewFeedAdapter extends BaseAdapter {
    public static final int VIEW_TYPE_SECTION = 0;
    public static final int VIEW_TYPE_ADVICE = 1;
    public static final int VIEW_TYPE_NEWS = 2;
    /**
     * Type values stay within 0..VIEW_TYPE_COUNT-1 as BaseAdapter requires; three of them are
     * public so callers can compare getItemViewType results.
     */
    private static final int VIEW_TYPE_TOP_MOVERS = 3;
    private static final int VIEW_TYPE_COUNT = 4;
    /**
     * Becomes true once any mover row has bound a left holding or shown the "no gainers" label.
     * While it is false, the next empty left half takes the label. hasLooser plays the same role
     * for the right half.
     */
    private boolean hasGainer = false;
    private boolean hasLooser = false;
    /**
     * Holds the last pair bound in getView; nothing outside getView reads these.
     */
    private StockPortfolio holdingL;
    private StockPortfolio holdingR;
    private Typeface robotoregular;
    private Typeface robotoBold;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<Object> mFeedItems;
    /**
     * Stays -1 until an empty left half shows the label, then pins the label to that row so it
     * reappears when the row is rebound.
     */
    private int positionOfNoGainersLabel = -1;
    private int positionOfNoLosersLabel = -1;
    /**
     * Both first indexes are -1 when the list holds no item of that kind.
     */
    private int mFirstAdviceIndex;
    private int mFirstNewsIndex;

    public OverviewFeedAdapter(Context context, ArrayList<Object> feedItems) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFeedItems = feedItems;
        robotoregular = TypeFacesManager.getIcsRobotoRegular(mContext);
        robotoBold = TypeFacesManager.getIcsRobotoBold(mContext);
        setFirstItemIndexes();
    }

    /**
     * Resets the label state so the first empty half bound after a refresh gets the label again.
     */
    public void updateItems(ArrayList<Object> feedItems) {
        hasGainer = false;
        hasLooser = false;
        positionOfNoGainersLabel = -1;
        positionOfNoLosersLabel = -1;
        // The held list is the one given to the constructor and is refilled in place. feedItems
        // must be a different list object, since clear runs before addAll copies from it.
        mFeedItems.clear();
        mFeedItems.addAll(feedItems);
        setFirstItemIndexes();
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored. The first advice and news indexes are recomputed.
     */
    public void removeItemAtPosition(int position) {
        if (mFeedItems != null && position > -1 && position < mFeedItems.size()) {
            mFeedItems.remove(position);
            setFirstItemIndexes();
            notifyDataSetChanged();
        }
    }

    /**
     * Scans from the start and records the first Advice and the first News, stopping once both are
     * found. For example, [section, news, section, advice, news] gives advice 3 and news 1, and
     * the loop ends at index 3. Unlike getCount, this method requires a non-null list.
     */
    private void setFirstItemIndexes() {
        // These flags mean "already found", not a pending request.
        boolean askingForAdvice = false;
        boolean askingForNews = false;
        for (int i = 0; i < mFeedItems.size(); i++) {
            if (mFeedItems.get(i) instanceof Advice && !askingForAdvice) {
                mFirstAdviceIndex = i;
                askingForAdvice = true;
                if (askingForNews) {
                    break;
                }
            } else if (mFeedItems.get(i) instanceof News && !askingForNews) {
                mFirstNewsIndex = i;
                askingForNews = true;
                if (askingForAdvice) {
                    break;
                }
            }
        }
        // A kind never seen keeps no stale index from an earlier list; it becomes -1.
        if (!askingForAdvice) mFirstAdviceIndex = -1;
        if (!askingForNews) mFirstNewsIndex = -1;
    }

    public int getFirstAdviceIndex() {
        return mFirstAdviceIndex;
    }

    public int getFirstNewsIndex() {
        return mFirstNewsIndex;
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
     * The first matching check wins: News, then any ArrayList, then section, then Advice. Anything
     * else, a null list or an out-of-range position gives -1.
     */
    private int determineViewTypeForPosition(int position) {
        int viewType = -1;

        if (mFeedItems != null && position < mFeedItems.size() && position >= 0) {
            Object o = mFeedItems.get(position);

            if (o instanceof News) {
                viewType = VIEW_TYPE_NEWS;
            } else if (o instanceof ArrayList) {
                // Any ArrayList counts as a mover row. getView reads elements 0 and 1 from it, so
                // each one needs at least two entries, and a null entry means no holding on that
                // side.
                viewType = VIEW_TYPE_TOP_MOVERS;
            } else if (o instanceof ListViewSection) {
                viewType = VIEW_TYPE_SECTION;
            } else if (o instanceof Advice) {
                viewType = VIEW_TYPE_ADVICE;
            }

        }
        return viewType;
    }

    @Override
    public Object getItem(int position) {
        return mFeedItems != null && position < mFeedItems.size() && position >= 0 ? mFeedItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean toReturn = false;
        // Mover rows are disabled because their two halves carry their own click listeners.
        // Sections are enabled only when they offer "see all", and advice, news and -1 positions
        // are enabled.
        switch (determineViewTypeForPosition(position)) {
            case VIEW_TYPE_TOP_MOVERS:
                toReturn = false;
                break;
            case VIEW_TYPE_SECTION:
                if (mFeedItems.get(position) instanceof ListViewSection) {
                    toReturn = ((ListViewSection) mFeedItems.get(position)).isSeeAllAvailable();
                }
                break;
            default:
                toReturn = true;
        }
        return toReturn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A type of -1 matches no case, so the incoming convertView, possibly null, is returned
        // unchanged.
        int viewType = determineViewTypeForPosition(position);

        SectionViewHolder sectionHolder;
        AdviceViewHolder adviceHolder;
        NewsViewHolder newsHolder;
        ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_SECTION:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_feed_section, null);

                    sectionHolder = new SectionViewHolder();
                    sectionHolder.titleTextView = (TextView) convertView.findViewById(R.id.feed_section_title);
                    sectionHolder.titleTextView.setTypeface(robotoBold);
                    sectionHolder.secondaryTitleTextView = (TextView) convertView.findViewById(R.id.feed_section_secondary_title);
                    sectionHolder.secondaryTitleTextView.setTypeface(robotoBold);

                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionViewHolder) convertView.getTag();
                }

                final ListViewSection section = (ListViewSection) mFeedItems.get(position);

                sectionHolder.titleTextView.setText(section.getTitle());
                // Both titles are set on every bind so a recycled header never shows the previous
                // section's text.
                sectionHolder.secondaryTitleTextView.setText(section.getSecondaryTitle());

                break;
            case VIEW_TYPE_ADVICE:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.view_advice_header, null);

                    adviceHolder = new AdviceViewHolder();
                    adviceHolder.titleTextView = (TextView) convertView.findViewById(R.id.feed_advice_title);
                    adviceHolder.titleTextView.setTypeface(robotoBold);
                    adviceHolder.infoTextView = (TextView) convertView.findViewById(R.id.feed_advice_info);
                    adviceHolder.infoTextView.setTypeface(robotoregular);

                    convertView.setTag(adviceHolder);
                } else {
                    adviceHolder = (AdviceViewHolder) convertView.getTag();
                }

                Advice currentAdvice = (Advice) mFeedItems.get(position);
                adviceHolder.titleTextView.setText(currentAdvice.getHeadline());
                adviceHolder.infoTextView.setText(currentAdvice.getButton());
                // The background behind the button text comes from ColorUtils, keyed by the
                // advice's recommendation type.
                adviceHolder.infoTextView.setBackgroundDrawable(ColorUtils.getAdviceBackgroundDrawableBasedOnAdviceType(currentAdvice.getRecommendationType(), mContext));

                break;
            case VIEW_TYPE_NEWS:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_feed_news, null);

                    newsHolder = new NewsViewHolder();
                    newsHolder.titleTextView = (TextView) convertView.findViewById(R.id.feed_news_title);
                    newsHolder.titleTextView.setTypeface(robotoBold);
                    newsHolder.tickerTextView = (TextView) convertView.findViewById(R.id.feed_news_ticker);
                    newsHolder.tickerTextView.setTypeface(robotoregular);
                    newsHolder.paperTextView = (TextView) convertView.findViewById(R.id.feed_news_paper);
                    newsHolder.paperTextView.setTypeface(robotoregular);

                    convertView.setTag(newsHolder);
                } else {
                    newsHolder = (NewsViewHolder) convertView.getTag();
                }

                News news = (News) mFeedItems.get(position);
                newsHolder.titleTextView.setText(news.getHeadline());
                newsHolder.tickerTextView.setText(news.getTicker());
                newsHolder.paperTextView.setText(news.getPublicationInfoString());

                break;

            case VIEW_TYPE_TOP_MOVERS:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_movers_together, null);

                    holder = new ViewHolder();
                    holder.contentLayoutL = (LinearLayout) convertView.findViewById(R.id.list_item_movers_container_l);
                    holder.tickerTextViewL = (TextView) convertView.findViewById(R.id.list_item_movers_title_l);
                    holder.tickerTextViewL.setTypeface(robotoBold);
                    holder.changePercentTextViewL = (TextView) convertView.findViewById(R.id.list_item_movers_change_l);
                    holder.changePercentTextViewL.setTypeface(robotoBold);
                    holder.priceTextViewL = (TextView) convertView.findViewById(R.id.list_item_movers_price_l);
                    holder.priceTextViewL.setTypeface(robotoregular);
                    holder.noGainersTextViewL = (TextView) convertView.findViewById(R.id.no_gainers_text);
                    holder.noGainersTextViewL.setTypeface(robotoBold);

                    holder.contentLayoutR = (LinearLayout) convertView.findViewById(R.id.list_item_movers_container_r);
                    holder.tickerTextViewR = (TextView) convertView.findViewById(R.id.list_item_movers_title_r);
                    holder.tickerTextViewR.setTypeface(robotoBold);
                    holder.changePercentTextViewR = (TextView) convertView.findViewById(R.id.list_item_movers_change_r);
                    holder.changePercentTextViewR.setTypeface(robotoBold);
                    holder.priceTextViewR = (TextView) convertView.findViewById(R.id.list_item_movers_price_r);
                    holder.priceTextViewR.setTypeface(robotoregular);
                    holder.noLoosersTextViewR = (TextView) convertView.findViewById(R.id.no_loosers_text);
                    holder.noLoosersTextViewR.setTypeface(robotoBold);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Element 0 fills the left (gainer) half of the row.
                holdingL = ((ArrayList<StockPortfolio>) mFeedItems.get(position)).get(0);
                if (holdingL != null) {
                    holder.tickerTextViewL.setText(holdingL.getTicker());
                    holder.priceTextViewL.setText(holdingL.getFormattedPrice());
                    holder.contentLayoutL.setBackgroundDrawable(ColorUtils.getBackgroundDrawableForHoldingWithChange(mContext, holdingL.getChangePercent()));
                    holder.changePercentTextViewL.setText(holdingL.getFormattedChangePercent());
                    // The row position goes on the clickable layout so the shared listener can
                    // find this row's pair at click time.
                    holder.contentLayoutL.setTag(position);
                    holder.contentLayoutL.setOnClickListener(oclL);
                    holder.contentLayoutL.setVisibility(View.VISIBLE);
                    // The label is hidden explicitly because a recycled row may have shown it for
                    // an earlier position.
                    holder.noGainersTextViewL.setVisibility(View.INVISIBLE);
                    hasGainer = true;
                } else {
                    // Only the first row bound with no gainer, since the last reset, shows the "no
                    // gainers" label, and its position is recorded. A row bound earlier with a
                    // gainer also sets hasGainer, so no label appears after it. Later empty rows
                    // hide both views, and the recorded row shows the label whenever it is bound. If
                    // rows 5 and 6 both lack a gainer and 5 binds first, row 5 shows the label and
                    // row 6 is blank.
                    if (!hasGainer || position == positionOfNoGainersLabel) {
                        holder.contentLayoutL.setVisibility(View.INVISIBLE);
                        holder.noGainersTextViewL.setVisibility(View.VISIBLE);
                        positionOfNoGainersLabel = position;
                        hasGainer = true;
                    } else {
                        holder.contentLayoutL.setVisibility(View.INVISIBLE);
                        holder.noGainersTextViewL.setVisibility(View.INVISIBLE);
                    }
                }

                // Element 1 fills the right (loser) half; its null case follows the same label
                // rule as the left half, using hasLooser and positionOfNoLosersLabel.
                holdingR = ((ArrayList<StockPortfolio>) mFeedItems.get(position)).get(1);
                if (holdingR != null) {
                    holder.tickerTextViewR.setText(holdingR.getTicker());
                    holder.priceTextViewR.setText(holdingR.getFormattedPrice());
                    holder.contentLayoutR.setBackgroundDrawable(ColorUtils.getBackgroundDrawableForHoldingWithChange(mContext, holdingR.getChangePercent()));
                    holder.changePercentTextViewR.setText(holdingR.getFormattedChangePercent());
                    holder.contentLayoutR.setTag(position);
                    holder.contentLayoutR.setOnClickListener(oclR);
                    holder.contentLayoutR.setVisibility(View.VISIBLE);
                    holder.noLoosersTextViewR.setVisibility(View.INVISIBLE);
                    hasLooser = true;
                } else {
                    // With rows 7 and 8 both lacking a loser and 7 bound first, row 7 records
                    // itself and shows "no losers", while row 8 leaves both views hidden.
                    if (!hasLooser || position == positionOfNoLosersLabel) {
                        holder.noLoosersTextViewR.setVisibility(View.VISIBLE);
                        holder.contentLayoutR.setVisibility(View.INVISIBLE);
                        positionOfNoLosersLabel = position;
                        hasLooser = true;
                    } else {
                        holder.contentLayoutR.setVisibility(View.INVISIBLE);
                        holder.noLoosersTextViewR.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Reads the row position from the clicked layout's tag and opens the tearsheet for element 0
     * of that row's list, as it stands at click time. Any exception from the lookup or launch,
     * such as a position that now holds something else, is caught and the click does nothing.
     */
    private View.OnClickListener oclL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                NavigationHelper.launchTearsheet(mContext, ((ArrayList<Object>) OverviewFeedAdapter.this.mFeedItems.get((Integer) v.getTag())).get(0));
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same as oclL but opens element 1, the right-hand holding.
     */
    private View.OnClickListener oclR = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                NavigationHelper.launchTearsheet(mContext, ((ArrayList<Object>) OverviewFeedAdapter.this.mFeedItems.get((Integer) v.getTag())).get(1));
            } catch (Exception e) {
            }
        }
    };

    static class SectionViewHolder {
        TextView titleTextView;
        TextView secondaryTitleTextView;
    }

    static class AdviceViewHolder {
        TextView titleTextView;
        TextView infoTextView;
    }

    static class TopMoversViewHolder {
        // Gainer 1
        View holding1ViewL;
        TextView ticker1TextViewL;
        TextView change1TextViewL;
        TextView value1TextViewL;

        // Looser 1
        View holding1ViewR;
        TextView ticker1TextViewR;
        TextView change1TextViewR;
        TextView value1TextViewR;

        TextView noMoversTextView;
    }

    /**
     * Holder for a mover row. Each half has a content layout that is hidden whenever that side's
     * "no movers" label or blank state applies, plus text views for ticker, percent change and
     * price.
     */
    static class ViewHolder {
        LinearLayout contentLayoutL;
        LinearLayout contentLayoutR;

        // Gainer 1
        TextView tickerTextViewL;
        TextView changePercentTextViewL;
        TextView priceTextViewL;
        TextView noGainersTextViewL;

        // Looser 1
        TextView tickerTextViewR;
        TextView changePercentTextViewR;
        TextView priceTextViewR;
        TextView noLoosersTextViewR;
    }

    static class NewsViewHolder {
        TextView titleTextView;
        TextView tickerTextView;
        TextView paperTextView;
    }
}
