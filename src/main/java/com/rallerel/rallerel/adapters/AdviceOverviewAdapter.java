/*
 * Binds one header card per advice, showing its headline and a button text whose background
 * depends on the advice's recommendation type. Views are reused through a holder kept in the tag.
 * An advice marked hidden draws its headline with a separate colour state list, so each reused
 * view first resets the headline colour to the primary selector before binding.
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
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.utils.ColorUtils;

import java.util.ArrayList;

public class AdviceOverviewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Advice> mAdvices;
    private Context mContext;

    public AdviceOverviewAdapter(Context context, ArrayList<Advice> array) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdvices = array;
    }

    public int getCount() {
        return mAdvices != null ? mAdvices.size() : 0;
    }

    public Object getItem(int position) {
        return (mAdvices != null && mAdvices.size() > position) ? mAdvices
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AssetAllocationViewHolder currentViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_advice_header, null);
            currentViewHolder = new AssetAllocationViewHolder();
            currentViewHolder.adviceTitle = (TextView) convertView
                    .findViewById(R.id.feed_advice_title);
            currentViewHolder.adviceTitle.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
            currentViewHolder.adviceInfo = (TextView) convertView.findViewById(R.id.feed_advice_info);
            currentViewHolder.adviceInfo.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
            convertView.setTag(currentViewHolder);
        } else {
            // card is created already, get elements from tag (view holder)
            currentViewHolder = (AssetAllocationViewHolder) convertView.getTag();
            // Undoes the hidden-advice colour that a previous row may have left on this view.
            currentViewHolder.adviceTitle.setTextColor(mContext.getResources().getColorStateList(R.drawable.overview_feed_primary_color_selector));

        }
        // Binding is skipped for an out-of-range position or a null entry, which leaves the view
        // showing whatever it already shows.
        if (mAdvices != null && mAdvices.size() > position
                && position > -1 && mAdvices.get(position) != null) {

            Advice currentAdvice = mAdvices.get(position);
            currentViewHolder.adviceTitle.setText(currentAdvice.getHeadline());
            currentViewHolder.adviceInfo.setText(currentAdvice.getButton());
            // ColorUtils chooses the drawable from the recommendation type and the context.
            currentViewHolder.adviceInfo.setBackgroundDrawable(ColorUtils.getAdviceBackgroundDrawableBasedOnAdviceType(currentAdvice.getRecommendationType(), mContext));
            if (currentAdvice.isHidden()) {
                // Applied after the reset above, so only hidden advices keep this colour.
                currentViewHolder.adviceTitle.setTextColor(mContext.getResources().getColorStateList(R.drawable.advice_readed_color_selector));
            }
        }
        return convertView;
    }


    static class AssetAllocationViewHolder {
        TextView adviceInfo;
        TextView adviceTitle;
    }
}
