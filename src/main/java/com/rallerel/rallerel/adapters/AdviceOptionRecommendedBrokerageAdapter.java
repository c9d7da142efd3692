/*
 * Binds recommended brokerage rows with a logo, a highlight text and an HTML-formatted secondary
 * text, and marks brokerages that have a special offer. Only the first four brokerages are listed
 * until changeShowAllValue(true) lifts the limit. Logos are fetched through one ImageManager per
 * adapter, which keys each load to the image view's tag, so the tag is set before every
 * displayImage call. The context passed in must be an Activity, because getView casts it for the
 * image loader.
 */
package com.rallerel.rallerel.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.RecommendedBrokerage;
import com.rallerel.rallerel.utils.ImageManager;

import java.util.ArrayList;

public class AdviceOptionRecommendedBrokerageAdapter extends BaseAdapter {
    /**
     * Created in the constructor and public, so callers can reach the loader the rows use.
     */
    public ImageManager imageManager;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<RecommendedBrokerage> mBrokerages;
    /**
     * When false, getCount stops at four rows.
     */
    private boolean mHaveToShowAll = false;


    public AdviceOptionRecommendedBrokerageAdapter(Context context,
            ArrayList<RecommendedBrokerage> array, boolean showAll) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBrokerages = array;
        mHaveToShowAll = showAll;
        imageManager = new ImageManager(context, -1, true);
    }

    public int getCount() {
        // Example: seven brokerages show four rows while mHaveToShowAll is false and seven once it
        // is true. A null list shows none.
        int showCount = 0;
        if (mBrokerages != null) {
            if (mHaveToShowAll) {
                showCount = mBrokerages.size();
            } else {
                if (mBrokerages.size() <= 4) {
                    showCount = mBrokerages.size();
                } else {
                    showCount = 4;
                }
            }
        }
        return showCount;
    }

    public void changeShowAllValue(boolean showAllValue) {
        // Only changes what the next getCount returns. The list picks up the change when it
        // queries the adapter again, for instance after notifyDataSetChanged.
        mHaveToShowAll = showAllValue;
    }

    public Object getItem(int position) {
        return (mBrokerages != null && mBrokerages.size() > position) ? mBrokerages
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A brokerage row as AdviceDetails draws it: the logo, the highlight and the (HTML) secondary
     * value, and the special offer label when the brokerage has an offer.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviceOprionViewHolder currentViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_advice_option, null);
            currentViewHolder = new AdviceOprionViewHolder();
            currentViewHolder.brokeragePercent = (TextView) convertView
                    .findViewById(R.id.advice_option_listitem_percent);
            currentViewHolder.brokeragePercent.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
            currentViewHolder.brokeragePrice = (TextView) convertView
                    .findViewById(R.id.advice_option_listitem_price);
            currentViewHolder.brokeragePrice.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
            currentViewHolder.logoImage = (ImageView) convertView.findViewById(R.id.advice_option_listitem_logo);
            currentViewHolder.specialOfferImage = (TextView) convertView
                    .findViewById(R.id.advice_option_item_special_offer_label);
            convertView.setTag(currentViewHolder);
        } else {
            currentViewHolder = (AdviceOprionViewHolder) convertView.getTag();
        }
        // position is below getCount, so it lies within the list even when the four-row limit
        // applies.
        RecommendedBrokerage brokerage = mBrokerages.get(position);
        // The tag must be the URL the image is loaded for, as ImageManager checks it.
        currentViewHolder.logoImage.setTag(brokerage.getLogoUrl());
        imageManager.displayImage(brokerage.getLogoUrl(), (Activity) mContext, currentViewHolder.logoImage, true);
        // Without a URL no image is loaded, so the drawable is cleared to keep a reused view from
        // showing the previous brokerage's logo.
        if (brokerage.getLogoUrl() == null) {
            currentViewHolder.logoImage.setImageDrawable(null);
        }
        currentViewHolder.brokeragePercent.setText(brokerage.getHighlight());
        currentViewHolder.brokeragePrice.setText(Html.fromHtml(brokerage.getSecondary()));
        // INVISIBLE rather than GONE keeps the label's space, so rows with and without an offer
        // line up.
        currentViewHolder.specialOfferImage.setVisibility(brokerage.hasSpecialOffer() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }


    static class AdviceOprionViewHolder {
        TextView brokeragePercent;
        TextView brokeragePrice;
        ImageView logoImage;
        TextView specialOfferImage;
    }
}
