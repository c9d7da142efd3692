package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.rallerel.library.model.advice.RecommendedBrokerage;
import com.rallerel.rallerel.utils.ImageManager;

import java.util.ArrayList;

/**
 * Shows at most four brokerages unless showAll is set.
 */
public class AdviceOptionRecommendedBrokerageAdapter extends BaseAdapter {
    public ImageManager imageManager;
    private ArrayList<RecommendedBrokerage> mAssetAllocationItems;
    private boolean mHaveToShowAll = false;


    public AdviceOptionRecommendedBrokerageAdapter(Context context,
            ArrayList<RecommendedBrokerage> array, boolean showAll) {
        mAssetAllocationItems = array;
        mHaveToShowAll = showAll;
        imageManager = new ImageManager(context, -1, true);
    }

    public int getCount() {
        int showCount = 0;
        if (mAssetAllocationItems != null) {
            if (mHaveToShowAll) {
                showCount = mAssetAllocationItems.size();
            } else {
                // For example, 6 items give a count of 4, 3 items give 3, and a null list gives 0.
                if (mAssetAllocationItems.size() <= 4) {
                    showCount = mAssetAllocationItems.size();
                } else {
                    showCount = 4;
                }
            }
        }
        return showCount;
    }

    /**
     * Only changes the flag; the list sees the new count only after it re-queries the adapter.
     */
    public void changeShowAllValue(boolean showAllValue) {
        mHaveToShowAll = showAllValue;
    }

    /**
     * Returns null at or past the end of the list, even for positions hidden by the four-item cap.
     */
    public Object getItem(int position) {
        return (mAssetAllocationItems != null && mAssetAllocationItems.size() > position) ? mAssetAllocationItems
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }


    static class AdviceOprionViewHolder {
        TextView brokeragePercent;
        TextView brokeragePrice;
        ImageView logoImage;
        TextView specialOfferImage;
    }
}
