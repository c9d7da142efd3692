/*
 * Binds recommended product rows with a ticker, a highlight text and a special offer label,
 * listing at most four products until changeShowAllValue(true) lifts the limit. The row at the
 * last index of the full product list is drawn with a white background and the header-title text
 * colour. All other rows use the selector background and colour state lists. Because views are
 * reused, getView restores the selector styles on every reused view before it decides whether the
 * current row is the last one.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.RecommendedProducts;

import java.util.ArrayList;

public class AdviceOptionRecommendedProductsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<RecommendedProducts> mProducts;
    private Context mContext;
    /**
     * When false, getCount stops at four rows. For example, six products show four rows, and all
     * six once it is true.
     */
    private boolean mHaveToShowAll = false;

    public AdviceOptionRecommendedProductsAdapter(Context context,
            ArrayList<RecommendedProducts> array, boolean showAll) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProducts = array;
        mHaveToShowAll = showAll;
    }

    public int getCount() {
        int showCount = 0;
        if (mProducts != null) {
            if (mHaveToShowAll) {
                showCount = mProducts.size();
            } else {
                if (mProducts.size() <= 4) {
                    showCount = mProducts.size();
                } else {
                    showCount = 4;
                }
            }
        }
        return showCount;
    }

    /**
     * Only changes what the next getCount returns. The list sees the change when it queries the
     * adapter again, for example after notifyDataSetChanged.
     */
    public void changeShowAllValue(boolean showAllValue) {
        mHaveToShowAll = showAllValue;
    }

    public Object getItem(int position) {
        return (mProducts != null && mProducts.size() > position) ? mProducts
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AdviceOprionViewHolder currentViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_advice_option_product, null);
            currentViewHolder = new AdviceOprionViewHolder();
            currentViewHolder.productName = (TextView) convertView
                    .findViewById(R.id.advice_option_listitem_product_name);
            currentViewHolder.productName.setTypeface(TypeFacesManager
                    .getIcsRobotoBold(mContext));
            currentViewHolder.brokeragePercent = (TextView) convertView
                    .findViewById(R.id.advice_option_listitem_percent);
            currentViewHolder.brokeragePercent.setTypeface(TypeFacesManager
                    .getIcsRobotoBold(mContext));
            currentViewHolder.specialOfferImage = (TextView) convertView
                    .findViewById(R.id.advice_option_listitem_special_offer_image);
            convertView.setTag(currentViewHolder);
        } else {
            // A reused view may have been the last row and still carry its white background and
            // fixed colours, so the selector background and colour state lists are restored here.
            // A freshly inflated view starts with the layout's own styling.
            currentViewHolder = (AdviceOprionViewHolder) convertView.getTag();
            ((LinearLayout) convertView
                    .findViewById(R.id.advice_option_listitem_container_linearlayout))
                    .setBackgroundResource(R.drawable.listview_cell_background_selector);
            currentViewHolder.productName.setTextColor(mContext.getResources().getColorStateList(
                    R.drawable.overview_feed_primary_color_selector));
            currentViewHolder.brokeragePercent.setTextColor(mContext.getResources()
                    .getColorStateList(R.drawable.overview_feed_primary_color_selector));
        }
        // Compares with the size of the whole list, not with getCount. With the four-row limit and
        // more than four products, for example six, the last index 5 is never shown, so no row
        // gets this styling.
        if (position == mProducts.size() - 1) {
            ((LinearLayout) convertView
                    .findViewById(R.id.advice_option_listitem_container_linearlayout))
                    .setBackgroundResource(R.color.rallerel_white);
            currentViewHolder.productName.setTextColor(mContext.getResources().getColor(
                    R.color.overview_section_header_title));
            currentViewHolder.brokeragePercent.setTextColor(mContext.getResources().getColor(
                    R.color.overview_section_header_title));
        }

        currentViewHolder.brokeragePercent.setText(mProducts.get(position)
                .getHighlight());
        currentViewHolder.productName.setText(mProducts.get(position).getTicker());
        // The offer label shows only for a non-empty string that is not the literal text "null". A
        // null value, "" and "null" all hide it.
        if (mProducts.get(position).getSpecialOffers() != null &&
                mProducts.get(position).getSpecialOffers().length() > 0 && !mProducts.get(position).getSpecialOffers().equals("null")) {
            currentViewHolder.specialOfferImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space so that rows stay aligned.
            currentViewHolder.specialOfferImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the row's subviews so that getView looks them up once per inflated view instead of on
     * every bind.
     */
    static class AdviceOprionViewHolder {
        TextView brokeragePercent;
        TextView brokeragePrice;
        TextView productName;
        TextView specialOfferImage;
    }
}
