/*
 * Adapts one mixed list of advice objects into list rows, choosing a row layout from each item's
 * runtime class, or from the type an AdviceDetailsListObject carries. getView branches on that
 * type, inflates or reuses a view with a holder tag, and binds the item's fields. Plain strings in
 * the list are chart markup: they are injected into JavaScript-enabled web views, and those views
 * are cached per position. That cache is cleared whenever items change. A static main-value index,
 * flipped by the product header button, picks which advice value product rows show and which
 * caption the header shows.
 */
package com.rallerel.rallerel.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.library.utils.NumberFormatterUtils;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.model.advice.AdviceDetailsListObject;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.library.model.advice.Current;
import com.rallerel.rallerel.library.model.advice.RecommendedBrokerage;
import com.rallerel.rallerel.library.model.advice.RecommendedProducts;
import com.rallerel.rallerel.library.storage.SharedPreferencesWrapper;
import com.rallerel.rallerel.library.utils.analytics.ChartWebViewHandler;
import com.rallerel.rallerel.library.utils.analytics.RalleRelWebViewClient;
import com.rallerel.rallerel.ui.activities.advice.AdviceTearsheet;
import com.rallerel.rallerel.ui.views.PerfAndAccountChartView;
import com.rallerel.rallerel.utils.ColorUtils;
import com.rallerel.rallerel.utils.DisplayUtils;
import com.rallerel.rallerel.utils.ImageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The class-wide lint suppression covers the chart web views, which turn JavaScript on when they
 * are built in getView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdviceDetailsAdapter extends BaseAdapter {
    /**
     * VIEW_TYPE_* and LIST_TYPE_* constants share one numbering: together they use every value
     * from 0 to 16 once, and getItemViewType returns them directly.
     */
    private static final int VIEW_TYPE_ADVICE_HEADER = 7;
    private static final int VIEW_TYPE_ADVICE_WEBVIEW = 8;
    public static final int VIEW_TYPE_ADVICE_RECOMMENDED_BROKERAGES = 9;
    public static final int VIEW_TYPE_ADVICE_RECOMMENDED_PRODUCTS = 10;
    private static final int VIEW_TYPE_ADVICE_CURRENT = 11;
    public static final int VIEW_TYPE_BROKERAGE_HEADER = 16;
    /**
     * Must stay one above the largest type value (16), because the list recycler keeps one view
     * pool per type number from 0 up to this count minus one.
     */
    private static final int VIEW_TYPE_COUNT = 17;

    /**
     * LIST_TYPE_* values are the types an AdviceDetailsListObject reports from getType, and
     * getView's final switch handles them.
     */
    public static final int LIST_TYPE_DESCRIPTION = 0;
    public static final int LIST_TYPE_UPSELL = 1;
    public static final int LIST_TYPE_HEADER = 2;
    public static final int LIST_TYPE_REMINDER = 3;
    public static final int LIST_TYPE_BUTTON = 4;
    public static final int LIST_TYPE_FILTER_ZIP = 5;
    public static final int LIST_TYPE_FILTER_SPECIALITY = 6;
    public static final int LIST_TYPE_LOADING = 13;
    public static final int LIST_TYPE_PRODUCT_HEADER = 12;
    public static final int LIST_TYPE_ADVISOR = 14;
    public static final int LIST_TYPE_ADVISOR_HEADER = 15;

    private Typeface robotoBold;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The same list object the caller passed in, so removeItemAtPosition and updateItems change
     * the caller's list too.
     */
    private ArrayList<Object> mFeedItems;
    private ImageManager imageManager;
    /**
     * Both slide animations keep their end state (fill after), so a special-offer panel stays
     * where the last animation left it.
     */
    private Animation mExpandAnimation;
    private Animation mCollapseAnimation;
    /**
     * One JavaScript bridge, loaded with the script stored in shared preferences, is registered on
     * every chart web view this adapter builds.
     */
    private ChartWebViewHandler mJsInterface;
    /**
     * Built once in the constructor and reused as the base page for every chart row, instead of
     * being rebuilt on each bind.
     */
    private String mDownloadedBaseSVGPageContent;
    /**
     * Maps list position to the chart row view already loaded for it; it is keyed by position, so
     * any change that shifts positions must clear it.
     */
    private SparseArray<View> mWebViewChache;
    /**
     * Static, so the choice between the first and second advice value is shared by every instance
     * of this adapter and outlives any one instance; 0 selects the first value, 1 the second.
     */
    private static int mainValueIndex = 0;

    public AdviceDetailsAdapter(Context context, ArrayList<Object> items) {

        mContext = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFeedItems = items;
        robotoBold = TypeFacesManager.getIcsRobotoBold(mContext);
        imageManager = new ImageManager(context, -1, true);
        mExpandAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        mExpandAnimation.setFillAfter(true);

        mCollapseAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);
        mCollapseAnimation.setFillAfter(true);

        mJsInterface = new ChartWebViewHandler();
        mJsInterface.setJavascript(SharedPreferencesWrapper.getJavaScript());

        // The SVG base page may be null; getView checks for that and then loads a bundled asset
        // page instead.
        mDownloadedBaseSVGPageContent = PerfAndAccountChartView.buildSVGHTMLPageContent();

        mWebViewChache = new SparseArray<View>();
    }

    /**
     * Replaces the contents in place: the held list is cleared before items are copied in, so
     * passing the adapter's own list would leave it empty.
     */
    public void updateItems(ArrayList<Object> items) {

        mFeedItems.clear();
        mFeedItems.addAll(items);
        // Positions can now point at different items, so chart views cached by position are
        // dropped and rebuilt on the next bind.
        mWebViewChache.clear();
        notifyDataSetChanged();
    }

    /**
     * Allows the adapter to remove an item without having to reset itself completely with a new array.
     *
     * @param position The position at which to remove the element.
     */
    public void removeItemAtPosition(int position) {
        // Indices outside 0..size-1 are ignored silently, as is a null list.
        if ((mFeedItems != null) && ((position > -1) && (position < mFeedItems.size()))) {
            mFeedItems.remove(position);
            // Removing an item shifts every later position down by one, so the per-position chart
            // cache would attach charts to the wrong rows; it is cleared.
            mWebViewChache.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return (mFeedItems == null) ? 0 : mFeedItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return this.determineViewTypeForPosition(position);
    }

    /**
     * Checks the item's class in a fixed order and returns the first match; only
     * AdviceDetailsListObject chooses its own type, so its getType value must be one of the
     * LIST_TYPE_* or VIEW_TYPE_BROKERAGE_HEADER constants.
     */
    private int determineViewTypeForPosition(int position) {
        int viewType = -1;
        if ((mFeedItems != null) && (position < mFeedItems.size()) && (position >= 0)) {
            Object item = mFeedItems.get(position);
            if (item instanceof Advice) {
                viewType = VIEW_TYPE_ADVICE_HEADER;
            } else if (item instanceof String) {
                viewType = VIEW_TYPE_ADVICE_WEBVIEW;
            } else if (item instanceof RecommendedBrokerage) {
                viewType = VIEW_TYPE_ADVICE_RECOMMENDED_BROKERAGES;
            } else if (item instanceof RecommendedProducts) {
                viewType = VIEW_TYPE_ADVICE_RECOMMENDED_PRODUCTS;
            } else if (item instanceof AdviceDetailsListObject) {
                viewType = ((AdviceDetailsListObject) item).getType();
            } else if (item instanceof Current) {
                viewType = VIEW_TYPE_ADVICE_CURRENT;
            } else if (item instanceof AdviserObject) {
                viewType = LIST_TYPE_ADVISOR;
            }
        }
        return viewType;
    }

    @Override
    public Object getItem(int position) {
        return ((mFeedItems != null) && (position < mFeedItems.size()) && (position >= 0)) ? mFeedItems.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so the adapter offers no per-item IDs.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = determineViewTypeForPosition(position);
        switch (viewType) {
            case VIEW_TYPE_ADVICE_HEADER:
            case LIST_TYPE_BUTTON:
            case LIST_TYPE_FILTER_ZIP:
            case LIST_TYPE_FILTER_SPECIALITY:
            case LIST_TYPE_ADVISOR:
            case VIEW_TYPE_ADVICE_RECOMMENDED_PRODUCTS:
                return true;

            default:
                return false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each branch below follows the same pattern: inflate a layout and store a holder in its
        // tag when convertView is null, otherwise read the holder back from the recycled view's
        // tag, then bind the item.
        final int viewType = determineViewTypeForPosition(position);

        if (viewType == VIEW_TYPE_ADVICE_HEADER) {
            AdviceSectionHolder header = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_advice_header, null);
                header = new AdviceSectionHolder();

                header.titleTextView = (TextView) convertView.findViewById(R.id.feed_advice_title);
                header.titleTextView.setTypeface(robotoBold);

                header.subtitle = (TextView) convertView.findViewById(R.id.feed_advice_info);
                header.subtitle.setTypeface(robotoBold);
                convertView.setTag(header);
            } else {
                header = (AdviceSectionHolder) convertView.getTag();
            }
            Advice advice = (Advice) mFeedItems.get(position);
            if (advice != null) {
                header.titleTextView.setText(advice.getHeadline());
                header.subtitle.setText(advice.getButton());
                // The subtitle's background drawable is chosen from the advice's recommendation
                // type.
                header.subtitle.setBackgroundDrawable(ColorUtils.getAdviceBackgroundDrawableBasedOnAdviceType(
                        advice.getRecommendationType(), mContext));
            }
        } else if (viewType == VIEW_TYPE_ADVICE_WEBVIEW) {
            AdviceWebviewSectionHolder adviceHolder = null;
            // A fresh chart view is inflated when there is nothing to recycle, or when the
            // recycled view is a cached chart that belongs to some other position while this
            // position has no cache entry; reusing it would overwrite the chart cached for that
            // other position.
            if (convertView == null || (mWebViewChache.indexOfValue(convertView) >= 0 && mWebViewChache.indexOfKey(position) < 0)) {
                convertView = mInflater.inflate(R.layout.view_advice_details_webview, null);
                // Chart rows get a fixed height of 160 density-independent pixels; for example, at
                // display density 2.0 the height is 320 pixels.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160f
                        * DisplayUtils.getDisplayDensity(mContext.getResources()))));
                adviceHolder = new AdviceWebviewSectionHolder();
                adviceHolder.webContent = (WebView) convertView.findViewById(R.id.advice_details_webview);
                // The bridge and JavaScript are set only when a view is built, so a recycled chart
                // view keeps the settings it was made with.
                adviceHolder.webContent.addJavascriptInterface(mJsInterface, "JSInterface");
                adviceHolder.webContent.getSettings().setJavaScriptEnabled(true);
                adviceHolder.webContent.setWebViewClient(new RalleRelWebViewClient());
                convertView.setTag(adviceHolder);
            } else {
                adviceHolder = (AdviceWebviewSectionHolder) convertView.getTag();
            }

            // Chart views are cached per position so they are not reloaded on every bind
            int index = mWebViewChache.indexOfKey(position);
            if (index >= 0) {
                // A cached view for this position is returned as is, so its chart is not reloaded;
                // convertView and its holder are discarded in this case.
                convertView = mWebViewChache.get(mWebViewChache.keyAt(index));
            } else {
                final String html = (String) mFeedItems.get(position);

                // A null or empty string loads nothing, but the view is still cached for this
                // position below.
                if (html != null && html.length() > 0) {
                    if (PerfAndAccountChartView.isSVGSupported()) {

                        if (mDownloadedBaseSVGPageContent != null) {
                            // First path: SVG is supported and the base page exists, so the base
                            // page is loaded from memory with a file base URL.
                            adviceHolder.webContent.loadDataWithBaseURL("file:///", mDownloadedBaseSVGPageContent,
                                    "text/html", "charset=UTF-8", null);

                            final AdviceWebviewSectionHolder fholder = adviceHolder;
                            // The Handler is created on the thread running getView, so the script
                            // runs there two seconds later; the delay is a fixed wait rather than
                            // a page-load callback.
                            new Handler().postDelayed(new Runnable() {
                                @SuppressLint("SetJavaScriptEnabled")
                                @Override
                                public void run() {

                                    if (mContext != null) {
                                        fholder.webContent
                                                .loadUrl("javascript:nv.$(\"#chart\").html('" + escapeForJsString(html) + "');");
                                    }
                                }
                            }, 2000);
                        } else {
                            // Second path: SVG is supported but no base page was built, so the
                            // bundled performance page is loaded from the app's assets instead.
                            adviceHolder.webContent.loadUrl("file:///android_asset/charts/performance.html");
                            final AdviceWebviewSectionHolder fholder = adviceHolder;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    fholder.webContent.loadUrl("javascript:nv.$(\"#chart\").html('" + escapeForJsString(html) + "'); ");
                                }
                            }, 2000);
                        }

                    } else {
                        // Third path, for devices without SVG support: the base page is loaded
                        // with the assets folder as base URL, and the script later stubs out
                        // Raphael's renderfix, inserts the markup, and calls canvg after another
                        // 200 ms.
                        adviceHolder.webContent.loadDataWithBaseURL("file:///android_asset/",
                                mDownloadedBaseSVGPageContent, "text/html", "charset=UTF-8", null);
                        final AdviceWebviewSectionHolder fholder = adviceHolder;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fholder.webContent
                                        .loadUrl("javascript:Raphael.prototype.renderfix = function(){}; nv.$(\"#chart\").html('"
                                                + escapeForJsString(html) + "'); setTimeout(canvg,200);");
                            }
                        }, 2000);
                    }
                }
                // Stored even when no chart was loaded, so later binds of this position return
                // this view.
                mWebViewChache.put(position, convertView);
            }

        } else if (viewType == VIEW_TYPE_ADVICE_RECOMMENDED_BROKERAGES) {
            AdviceOptionViewHolder currentViewHolder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_advice_option, null);

                currentViewHolder = new AdviceOptionViewHolder();

                currentViewHolder.brokeragePercent = (TextView) convertView
                        .findViewById(R.id.advice_option_listitem_percent);
                currentViewHolder.brokeragePercent.setTypeface(robotoBold);

                currentViewHolder.brokeragePrice = (TextView) convertView
                        .findViewById(R.id.advice_option_listitem_price);
                currentViewHolder.brokeragePrice.setTypeface(robotoBold);

                currentViewHolder.brokerageLogo = (ImageView) convertView
                        .findViewById(R.id.advice_option_listitem_logo);

                currentViewHolder.specialOfferLayout = (LinearLayout) convertView
                        .findViewById(R.id.advice_option_item_special_offer_layout);

                currentViewHolder.specialOfferLabel = (TextView) convertView
                        .findViewById(R.id.advice_option_item_special_offer_label);
                currentViewHolder.specialOfferLabel.setTypeface(robotoBold);

                currentViewHolder.specialOfferText = (TextView) convertView
                        .findViewById(R.id.advice_option_item_special_offer_text);
                currentViewHolder.specialOfferText.setTypeface(robotoBold);

                currentViewHolder.clickableCell = (RelativeLayout) convertView
                        .findViewById(R.id.brokerage_advice_cell);
                convertView.setTag(currentViewHolder);
            } else {
                currentViewHolder = (AdviceOptionViewHolder) convertView.getTag();
                // A recycled row starts with an empty logo tag and the default colour selectors,
                // so highlighting from a row that was current does not carry over.
                currentViewHolder.brokerageLogo.setTag("");
                currentViewHolder.brokeragePercent.setTextColor(mContext.getResources().getColorStateList(
                        R.drawable.overview_feed_primary_color_selector));
                currentViewHolder.brokeragePrice.setTextColor(mContext.getResources().getColorStateList(
                        R.drawable.overview_feed_primary_color_selector));
            }
            // Set again on every bind because the listener captures this call's position; a
            // recycled view would otherwise open the brokerage of the row it last showed.
            currentViewHolder.clickableCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCellClick(position);
                }
            });
            RecommendedBrokerage recommendedBrokerage = (RecommendedBrokerage) mFeedItems.get(position);

            if (recommendedBrokerage != null) {

                if (recommendedBrokerage.getLogoUrl() != null) {
                    // The logo view's tag holds the logo URL, or null with the image cleared,
                    // before the image manager is asked to display that URL.
                    currentViewHolder.brokerageLogo.setTag(recommendedBrokerage.getLogoUrl());
                } else {
                    currentViewHolder.brokerageLogo.setTag(null);
                    currentViewHolder.brokerageLogo.setImageDrawable(null);
                }
                // The context is cast to Activity here, so this adapter must be built with an
                // Activity context whenever brokerage rows are present.
                imageManager.displayImage(recommendedBrokerage.getLogoUrl(), (Activity) mContext,
                        currentViewHolder.brokerageLogo, true);

                // Both values are blanked first so a missing advice entry shows empty text rather
                // than the recycled row's old value.
                currentViewHolder.brokeragePercent.setText("");
                currentViewHolder.brokeragePrice.setText("");
                // The first advice value goes to the percent field and the second, if present, to
                // the price field; for example, a list with one entry leaves the price empty.
                if (recommendedBrokerage.getAdviceMain() != null && recommendedBrokerage.getAdviceMain().size() > 0) {
                    currentViewHolder.brokeragePercent.setText(recommendedBrokerage.getAdviceMain().get(0).getValue());
                    if (recommendedBrokerage.getAdviceMain().size() > 1) {
                        currentViewHolder.brokeragePrice.setText(recommendedBrokerage.getAdviceMain().get(1).getValue());
                    }
                }
                // Current brokerages use the section-header colour selector instead of the primary
                // one.
                if (recommendedBrokerage.isCurrent()) {
                    currentViewHolder.brokeragePercent.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.overview_feed_section_header_title_color_selector));
                    currentViewHolder.brokeragePrice.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.overview_feed_section_header_title_color_selector));
                }

                // The offer panel, its label and its text each get a listener; all three toggle
                // the same panel, so a tap on any of them slides the panel.
                if (recommendedBrokerage.hasSpecialOffer()) {
                    currentViewHolder.specialOfferLayout.setVisibility(View.VISIBLE);
                    currentViewHolder.specialOfferText.setText(recommendedBrokerage.getSpecialOffers());
                    currentViewHolder.specialOfferLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("LAYOUT");
                            handleSpeccialOfferClick(v, position);

                        }
                    });
                    final AdviceOptionViewHolder offerHolder = currentViewHolder;
                    currentViewHolder.specialOfferLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("LABEL");
                            handleSpeccialOfferClick(offerHolder.specialOfferLayout, position);
                        }
                    });
                    currentViewHolder.specialOfferText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("TEXT");
                            handleSpeccialOfferClick(offerHolder.specialOfferLayout, position);
                        }
                    });

                } else {
                    // INVISIBLE rather than GONE, so rows with and without an offer keep the same
                    // layout height.
                    currentViewHolder.specialOfferLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else if (viewType == VIEW_TYPE_ADVICE_RECOMMENDED_PRODUCTS) {
            // Product rows bind the ticker, the product name, and one advice value selected by
            // mainValueIndex.
            AdviceOprionProduct currentViewHolder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_advice_option_product, null);

                currentViewHolder = new AdviceOprionProduct();

                currentViewHolder.productTickerName = (TextView) convertView
                        .findViewById(R.id.advice_option_listitem_product_name);
                currentViewHolder.productTickerName.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                currentViewHolder.productValue = (TextView) convertView.findViewById(R.id.advice_option_listitem_percent);
                currentViewHolder.productValue.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                currentViewHolder.productYourFund = (TextView) convertView
                        .findViewById(R.id.advice_option_listitem_special_offer_image);
                currentViewHolder.productYourFund.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                currentViewHolder.productName = (TextView) convertView.findViewById(R.id.advice_option_product_name);
                currentViewHolder.productName.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));

                convertView.setTag(currentViewHolder);
            } else {
                currentViewHolder = (AdviceOprionProduct) convertView.getTag();
                // A recycled product row gets its default background and primary colour selectors
                // back, undoing any highlighting from a current product.
                LinearLayout container = (LinearLayout) convertView
                        .findViewById(R.id.advice_option_listitem_container_linearlayout);
                container.setBackgroundResource(R.drawable.listview_cell_background_selector);
                currentViewHolder.productTickerName.setTextColor(mContext.getResources().getColorStateList(
                        R.drawable.overview_feed_primary_color_selector));
                currentViewHolder.productValue.setTextColor(mContext.getResources().getColorStateList(
                        R.drawable.overview_feed_primary_color_selector));
            }
            RecommendedProducts recpro = (RecommendedProducts) mFeedItems.get(position);

            if (recpro != null) {
                currentViewHolder.productTickerName.setText(recpro.getTicker());
                currentViewHolder.productValue.setText("");
                // Only shows a value when the list has an entry at mainValueIndex; for example,
                // with index 1 and a single advice entry the value stays empty.
                if (recpro.getAdviceMain() != null && recpro.getAdviceMain().size() > mainValueIndex) {
                    currentViewHolder.productValue.setText(recpro.getAdviceMain().get(mainValueIndex).getValue());
                }
                currentViewHolder.productName.setText(recpro.getProductName());
                if (recpro.isCurrent()) {
                    currentViewHolder.productYourFund.setVisibility(View.VISIBLE);
                    currentViewHolder.productValue.setTextColor(mContext.getResources().getColor(
                            R.color.overview_section_header_title));
                    currentViewHolder.productTickerName.setTextColor(mContext.getResources().getColor(
                            R.color.overview_section_header_title));
                    // The colour state lists are applied after the plain colours, so the selectors
                    // are what current products end up showing.
                    currentViewHolder.productValue.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.overview_feed_section_header_title_color_selector));
                    currentViewHolder.productTickerName.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.overview_feed_section_header_title_color_selector));
                } else {
                    currentViewHolder.productYourFund.setVisibility(View.INVISIBLE);
                }
            }
        } else if (viewType == VIEW_TYPE_ADVICE_CURRENT) {
            // Current items always get a new empty TextView; convertView is not reused here.
            convertView = new TextView(mContext);
        } else if (viewType == LIST_TYPE_ADVISOR) {
            AdviceSectionHolder header = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_advice_two_field_cell, null);
                header = new AdviceSectionHolder();

                header.titleTextView = (TextView) convertView.findViewById(R.id.two_field_advice_cell_left_text);
                header.titleTextView.setTypeface(robotoBold);

                header.subtitle = (TextView) convertView.findViewById(R.id.two_field_advice_cell_right_text);
                header.subtitle.setTypeface(robotoBold);

                convertView.setTag(header);
            } else {
                header = (AdviceSectionHolder) convertView.getTag();
                // handleTextView hides empty fields, so both fields are made visible again before
                // rebinding a recycled row.
                header.titleTextView.setVisibility(View.VISIBLE);
                header.subtitle.setVisibility(View.VISIBLE);
            }
            AdviserObject ado = (AdviserObject) mFeedItems.get(position);
            if (ado != null) {
                handleTextView(ado.getName(), header.titleTextView);
                // The applicable fee is formatted to one decimal place with a percent sign
                // appended.
                handleTextView(NumberFormatterUtils.formatDoubleForDecimals(ado.getApplicableFee(), 1) + "%",
                        header.subtitle);
            }
        } else {

            // Every remaining view type is expected to come from an AdviceDetailsListObject; the
            // cast relies on determineViewTypeForPosition having matched that class.
            AdviceDetailsListObject object = (AdviceDetailsListObject) mFeedItems.get(position);

            if (object == null) {
                // A null object yields a bare empty View that is not recycled through a holder.
                return new View(mContext);
            }

            switch (viewType) {
                case LIST_TYPE_DESCRIPTION:
                    AdviceWebviewSectionHolder holder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.view_advice_details_webview, null);
                        holder = new AdviceWebviewSectionHolder();
                        holder.webContent = (WebView) convertView.findViewById(R.id.advice_details_webview);
                        convertView.setTag(holder);
                    } else {
                        holder = (AdviceWebviewSectionHolder) convertView.getTag();
                    }
                    // Wraps the item's HTML in a page with inline styling so descriptions render
                    // in the same bold sans-serif look as the rest of the list.
                    String metadata = "<html><head><style type='text/css'>body {font-family: sans-serif,Arial Black; font-weight: bold; background-color: #EEE7E4; text-color: #25130A; font-size: 14px} ul {padding-left:20; margin-left: 0;} em {font-style: normal; color: #8D7067; } .hover-area { display:none; } </style></head><body>";
                    String html = metadata + object.getPrimaryValue() + "</body></html>";
                    try {
                        // loadData expects percent-encoded text, and URLEncoder turns spaces into
                        // '+', so each '+' is turned back into a space; for example, "a b#"
                        // encodes to "a+b%23" and becomes "a b%23". A literal '+' in the text was
                        // already encoded as %2B, so this step leaves it alone.
                        holder.webContent.loadData(URLEncoder.encode(html, "utf-8").replaceAll("\\+", " "),
                                "text/html", "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case LIST_TYPE_UPSELL:
                // Upsell and reminder rows share one layout and show only the primary value.
                case LIST_TYPE_REMINDER:
                    SimpleTextSectionHolder contentHolder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item_advice_details_upsell, null);
                        contentHolder = new SimpleTextSectionHolder();
                        contentHolder.contentText = (TextView) convertView.findViewById(R.id.advice_details_upsell);
                        contentHolder.contentText.setTypeface(robotoBold);
                        convertView.setTag(contentHolder);
                    } else {
                        contentHolder = (SimpleTextSectionHolder) convertView.getTag();
                    }
                    contentHolder.contentText.setText(object.getPrimaryValue());
                    break;
                case LIST_TYPE_HEADER:
                    SectionHeaderItemHolder sectionHolder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item_advice_details_section, null);
                        sectionHolder = new SectionHeaderItemHolder();
                        sectionHolder.primaryTitle = (TextView) convertView.findViewById(R.id.feed_section_title);
                        sectionHolder.primaryTitle.setTypeface(robotoBold);
                        sectionHolder.secondaryTitle = (TextView) convertView
                                .findViewById(R.id.feed_section_secondary_title);
                        sectionHolder.secondaryTitle.setTypeface(robotoBold);
                        sectionHolder.thirdTitle = (TextView) convertView.findViewById(R.id.feed_section_third_title);
                        sectionHolder.thirdTitle.setTypeface(robotoBold);
                        convertView.setTag(sectionHolder);
                    } else {
                        sectionHolder = (SectionHeaderItemHolder) convertView.getTag();
                        // A recycled header may have had fields hidden by handleTextView, so all
                        // three are made visible again before binding.
                        sectionHolder.primaryTitle.setVisibility(View.VISIBLE);
                        sectionHolder.secondaryTitle.setVisibility(View.VISIBLE);
                        sectionHolder.thirdTitle.setVisibility(View.VISIBLE);
                    }
                    handleTextView(object.getPrimaryValue(), sectionHolder.primaryTitle);
                    handleTextView(object.getSecondaryValue(), sectionHolder.secondaryTitle);
                    handleTextView(object.getThirdValue(), sectionHolder.thirdTitle);
                    break;
                case VIEW_TYPE_BROKERAGE_HEADER:
                    // Reuses the section-header holder type with a brokerage-specific layout; the
                    // binding is the same as for LIST_TYPE_HEADER.
                    sectionHolder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item_advice_details_section_brokerage, null);
                        sectionHolder = new SectionHeaderItemHolder();
                        sectionHolder.primaryTitle = (TextView) convertView.findViewById(R.id.feed_section_title);
                        sectionHolder.primaryTitle.setTypeface(robotoBold);
                        sectionHolder.secondaryTitle = (TextView) convertView
                                .findViewById(R.id.feed_section_secondary_title);
                        sectionHolder.secondaryTitle.setTypeface(robotoBold);
                        sectionHolder.thirdTitle = (TextView) convertView.findViewById(R.id.feed_section_third_title);
                        sectionHolder.thirdTitle.setTypeface(robotoBold);
                        convertView.setTag(sectionHolder);
                    } else {
                        sectionHolder = (SectionHeaderItemHolder) convertView.getTag();
                        sectionHolder.primaryTitle.setVisibility(View.VISIBLE);
                        sectionHolder.secondaryTitle.setVisibility(View.VISIBLE);
                        sectionHolder.thirdTitle.setVisibility(View.VISIBLE);
                    }
                    handleTextView(object.getPrimaryValue(), sectionHolder.primaryTitle);
                    handleTextView(object.getSecondaryValue(), sectionHolder.secondaryTitle);
                    handleTextView(object.getThirdValue(), sectionHolder.thirdTitle);
                    break;
                case LIST_TYPE_PRODUCT_HEADER:
                    SectionProductHeaderItemHolder productHeaderHolder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item_advice_product_section, null);
                        productHeaderHolder = new SectionProductHeaderItemHolder();
                        productHeaderHolder.primaryTitle = (TextView) convertView.findViewById(R.id.feed_section_title);
                        productHeaderHolder.primaryTitle.setTypeface(robotoBold);
                        productHeaderHolder.thirdTitle = (Button) convertView.findViewById(R.id.feed_section_third_title);
                        productHeaderHolder.thirdTitle.setTypeface(robotoBold);
                        convertView.setTag(productHeaderHolder);
                    } else {
                        productHeaderHolder = (SectionProductHeaderItemHolder) convertView.getTag();
                        productHeaderHolder.primaryTitle.setVisibility(View.VISIBLE);
                        productHeaderHolder.thirdTitle.setVisibility(View.VISIBLE);
                    }
                    handleTextView(object.getPrimaryValue(), productHeaderHolder.primaryTitle);
                    // The header button's caption follows mainValueIndex: secondary value for
                    // index 0 and third value for index 1, matching the value product rows show.
                    if (mainValueIndex == 0) {
                        handleTextView(object.getSecondaryValue(), productHeaderHolder.thirdTitle);
                    } else {
                        handleTextView(object.getThirdValue(), productHeaderHolder.thirdTitle);
                    }
                    // The shared listener flips mainValueIndex and refreshes the list, so the
                    // header and every product row switch values together.
                    productHeaderHolder.thirdTitle.setOnClickListener(productHeaderClick);
                    break;
                case LIST_TYPE_BUTTON:
                    ButtonSectionHolder buttonSectionHolder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item_green_button, null);
                        buttonSectionHolder = new ButtonSectionHolder();
                        buttonSectionHolder.buttonContent = (Button) convertView.findViewById(R.id.list_item_green_button);
                        buttonSectionHolder.buttonContent.setTypeface(robotoBold);
                        convertView.setTag(buttonSectionHolder);
                    } else {
                        buttonSectionHolder = (ButtonSectionHolder) convertView.getTag();
                    }
                    buttonSectionHolder.buttonContent.setText(object.getPrimaryValue());
                    // The click behaviour comes from the list object itself, so the adapter does
                    // not decide what the button does.
                    buttonSectionHolder.buttonContent.setOnClickListener(object.getButtonClickListener());
                    break;

                case LIST_TYPE_FILTER_ZIP:
                case LIST_TYPE_FILTER_SPECIALITY:
                    AdviceSectionHolder cellSectionHolder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item_advice_two_field_cell, null);
                        cellSectionHolder = new AdviceSectionHolder();

                        cellSectionHolder.titleTextView = (TextView) convertView
                                .findViewById(R.id.two_field_advice_cell_left_text);
                        cellSectionHolder.titleTextView.setTypeface(robotoBold);

                        cellSectionHolder.subtitle = (TextView) convertView
                                .findViewById(R.id.two_field_advice_cell_right_text);
                        cellSectionHolder.subtitle.setTypeface(robotoBold);

                        convertView.setTag(cellSectionHolder);
                    } else {
                        cellSectionHolder = (AdviceSectionHolder) convertView.getTag();
                        cellSectionHolder.subtitle.setVisibility(View.VISIBLE);
                    }
                    // The right-hand field is centred and given layout weight 5 with zero width,
                    // which requires the cell's parent to be a LinearLayout.
                    cellSectionHolder.subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
                    ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5);
                    cellSectionHolder.subtitle.setLayoutParams(param);
                    handleTextView(object.getPrimaryValue(), cellSectionHolder.titleTextView);
                    // Filter cells show the primary value on the left and the third value on the
                    // right; the secondary value is not used.
                    handleTextView(object.getThirdValue(), cellSectionHolder.subtitle);
                    break;
                case LIST_TYPE_LOADING:
                    // Loading rows only inflate the indicator layout and set its typeface; no item
                    // data is bound.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.view_loading, null);
                        SimpleTextSectionHolder loadingView = new SimpleTextSectionHolder();
                        loadingView.contentText = (TextView) convertView.findViewById(R.id.loading_text_indicator);
                        loadingView.contentText.setTypeface(robotoBold);
                        convertView.setTag(loadingView);
                    } else {
                        SimpleTextSectionHolder loadingView = (SimpleTextSectionHolder) convertView.getTag();
                    }
                    break;
                case LIST_TYPE_ADVISOR_HEADER:
                    SectionHeaderItemHolder advisorHeaderHolder = null;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_item_advice_advisor_details_section, null);
                        advisorHeaderHolder = new SectionHeaderItemHolder();
                        advisorHeaderHolder.primaryTitle = (TextView) convertView.findViewById(R.id.feed_section_title);
                        advisorHeaderHolder.primaryTitle.setTypeface(robotoBold);
                        advisorHeaderHolder.thirdTitle = (TextView) convertView.findViewById(R.id.feed_section_third_title);
                        advisorHeaderHolder.thirdTitle.setTypeface(robotoBold);

                        convertView.setTag(advisorHeaderHolder);
                    } else {
                        advisorHeaderHolder = (SectionHeaderItemHolder) convertView.getTag();
                    }
                    // Advisor headers show only the primary and third values.
                    handleTextView(object.getPrimaryValue(), advisorHeaderHolder.primaryTitle);
                    handleTextView(object.getThirdValue(), advisorHeaderHolder.thirdTitle);
                    break;

            }
        }
        return convertView;
    }

    private static String escapeForJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Shows non-empty text and hides the view with GONE otherwise; it never makes a view visible
     * again, so callers reset visibility on recycled rows.
     */
    private void handleTextView(String data, TextView tv) {
        if (data != null && data.length() > 0) {
            tv.setText(data);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Holders cache the child views found in a row so that rebinding a recycled row skips the
     * findViewById lookups; each is stored as the row's tag.
     */
    static class AdviceSectionHolder {
        TextView titleTextView;
        TextView subtitle;
    }

    /**
     * Holds the single web view used by both chart rows and description rows.
     */
    static class AdviceWebviewSectionHolder {
        WebView webContent;
    }

    static class SectionHeaderItemHolder {
        TextView primaryTitle;
        TextView secondaryTitle;
        TextView thirdTitle;
    }
    /**
     * Product header variant whose third field is a Button, so it can take the click that switches
     * the main value.
     */
    static class SectionProductHeaderItemHolder {
        TextView primaryTitle;
        Button thirdTitle;
    }
    static class SimpleTextSectionHolder {
        TextView contentText;
    }

    /**
     * Holds the brokerage row's value fields, logo, clickable cell and special-offer panel with
     * its label and text.
     */
    static class AdviceOptionViewHolder {
        TextView brokeragePercent;
        TextView brokeragePrice;
        ImageView brokerageLogo;
        LinearLayout specialOfferLayout;
        RelativeLayout clickableCell;
        TextView specialOfferLabel;
        TextView specialOfferText;
    }

    /**
     * Holds the product row's ticker, value, current-fund marker and product name.
     */
    static class AdviceOprionProduct {
        TextView productTickerName;
        TextView productValue;
        TextView productYourFund;
        TextView productName;
    }

    static class ButtonSectionHolder {
        Button buttonContent;
    }

    /**
     * The panel's tag records its state: Boolean true means slid in, anything else means slid out.
     * For example, the first tap finds no tag, expands and stores true; the second tap collapses
     * and stores false. The position argument is not used.
     */
    private void handleSpeccialOfferClick(View v, int position) {
        if (v.getTag() != null && v.getTag().equals(true)) {
            v.startAnimation(mCollapseAnimation);
            v.setTag(false);
        } else {
            v.startAnimation(mExpandAnimation);
            v.setTag(true);
        }
    }

    /**
     * Opens AdviceTearsheet with the brokerage at this position as an extra; the position must
     * still point at a RecommendedBrokerage when the click happens, or the cast fails.
     */
    private void handleCellClick(int position) {
        Intent intent = new Intent(mContext, AdviceTearsheet.class);
        intent.putExtra("current_recommended_brokerage_advice", (RecommendedBrokerage) mFeedItems.get(position));
        mContext.startActivity(intent);
    }
    /**
     * Toggles mainValueIndex between 0 and 1; notifyDataSetChanged makes every visible row rebind,
     * so product values and the header caption follow the new index.
     */
    private View.OnClickListener productHeaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mainValueIndex == 0 ) {
                mainValueIndex = 1;
            } else {
                mainValueIndex = 0;
            }
            notifyDataSetChanged();
        }
    };
}
