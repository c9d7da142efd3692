/*
 * Binds advice detail rows, each showing a label, its proposed value and, for comparison, the
 * value of the entry with the same label in a second list of current details. The ListView calls
 * getCount and getView, and getView reuses row views through a view holder kept as the view's tag.
 * Because views are reused, every property a row sets must be set again on each call or it carries
 * over from an earlier row. The row labelled "Classification" is the one exception: it hides the
 * current value column instead of looking the value up.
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
import com.rallerel.rallerel.library.model.advice.AdviceDetailObject;

import java.util.ArrayList;

public class AdviceOptionDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<AdviceDetailObject> mAdviceDetails;
    private Context mContext;
    /**
     * Values to compare against. When this is null or empty, every current value column is left
     * blank.
     */
    private ArrayList<AdviceDetailObject> mCurrentAdviceDetail;


    public AdviceOptionDetailAdapter(Context context,
            ArrayList<AdviceDetailObject> array, ArrayList<AdviceDetailObject> currentAdviceDetail) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdviceDetails = array;
        mCurrentAdviceDetail = currentAdviceDetail;
    }

    public int getCount() {
        return mAdviceDetails != null ? mAdviceDetails.size() : 0;
    }

    public Object getItem(int position) {
        // Returns null for a position at or past the end of the list instead of throwing.
        return (mAdviceDetails != null && mAdviceDetails.size() > position) ? mAdviceDetails
                .get(position) : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AdviceOprionViewHolder currentViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_advice_option_detail, null);
            currentViewHolder = new AdviceOprionViewHolder();
            currentViewHolder.brokerageName = (TextView) convertView
                    .findViewById(R.id.advice_option_detail_list_item_brokerage_name);
            currentViewHolder.brokerageName.setTypeface(TypeFacesManager
                    .getIcsRobotoBold(mContext));
            currentViewHolder.currentPrice = (TextView) convertView
                    .findViewById(R.id.advice_option_detail_list_item_current_price);
            currentViewHolder.currentPrice.setTypeface(TypeFacesManager
                    .getIcsRobotoBold(mContext));
            currentViewHolder.brokeragePrice = (TextView) convertView
                    .findViewById(R.id.advice_option_detail_list_item_brokerage_price);
            currentViewHolder.brokeragePrice.setTypeface(TypeFacesManager
                    .getIcsRobotoBold(mContext));
            convertView.setTag(currentViewHolder);
        } else {
            currentViewHolder = (AdviceOprionViewHolder) convertView.getTag();
            // A reused view may come from the "Classification" row, where the current value was
            // hidden, so it is made visible again before binding.
            currentViewHolder.currentPrice.setVisibility(View.VISIBLE);
        }

        currentViewHolder.brokerageName.setText(mAdviceDetails.get(position).getLabel());
        currentViewHolder.brokeragePrice.setText(mAdviceDetails.get(position).getValue());
        // Label matching is exact and case-sensitive, as String.equals compares.
        if (!mAdviceDetails.get(position).getLabel().equals("Classification")) {
            // Cleared first so that a row whose label has no match does not keep the text of the
            // row this view showed before.
            currentViewHolder.currentPrice.setText("");
            if (mCurrentAdviceDetail != null && mCurrentAdviceDetail.size() > 0) {
                // Linear scan where the first current entry whose label equals this row's label
                // wins. For example, row "Fee" with current entries ["Risk", "Fee"] shows the
                // second entry's value.
                for (int i = 0; i < mCurrentAdviceDetail.size(); i++) {
                    if (mCurrentAdviceDetail.get(i).getLabel()
                            .equals(mAdviceDetails.get(position).getLabel())) {
                        currentViewHolder.currentPrice.setText(mCurrentAdviceDetail.get(i)
                                .getValue());
                        break;
                    }
                }
            }
        }else{
            currentViewHolder.currentPrice.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class AdviceOprionViewHolder {
        TextView brokerageName;
        TextView currentPrice;
        TextView brokeragePrice;

    }
}
