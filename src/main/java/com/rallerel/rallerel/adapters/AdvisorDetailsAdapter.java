/*
 * Binds advisor detail rows as label and value pairs. The first row opens a fact sheet page when
 * tapped, and the other rows are plain white rows. The two view types keep the ListView from
 * giving the first row's view to other positions or the reverse, which matters because the click
 * listener and the white styling are set only when a view is inflated. The fact sheet address
 * comes from the constructor. An address that contains ".pdf" is opened through the
 * URL_SERVICE_GOOGLE_DOCS prefix, and any other address is opened directly.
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
import com.rallerel.rallerel.library.constants.ServerConstants;
import com.rallerel.rallerel.library.model.advice.AdviceDetailObject;
import com.rallerel.rallerel.utils.NavigationHelper;

import java.util.ArrayList;

public class AdvisorDetailsAdapter extends BaseAdapter {
    /**
     * Fact sheet address opened by the first row. It must be non-null by the time that row is
     * tapped, since the click calls contains on it.
     */
    private String url;
    private LayoutInflater mInflater;
    private ArrayList<AdviceDetailObject> mAdviceDetails;
    private Context mContext;


    public AdvisorDetailsAdapter(Context context,
            ArrayList<AdviceDetailObject> array, String url) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdviceDetails = array;
        this.url = url;
    }

    public int getCount() {
        return mAdviceDetails != null ? mAdviceDetails.size() : 0;
    }

    public Object getItem(int position) {
        return (mAdviceDetails != null && mAdviceDetails.size() > position) ? mAdviceDetails
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        // Type 0 for the first row and type 1 for all others, matching the two types that
        // getViewTypeCount reports.
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AdviceOprionViewHolder currentViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_advisor_details, null);
            currentViewHolder = new AdviceOprionViewHolder();
            currentViewHolder.brokerageName = (TextView) convertView
                    .findViewById(R.id.advice_option_detail_list_item_advisor_name);
            currentViewHolder.brokerageName.setTypeface(TypeFacesManager
                    .getIcsRobotoBold(mContext));
            currentViewHolder.currentPrice = (TextView) convertView
                    .findViewById(R.id.advice_option_detail_list_item_advisor_price);
            currentViewHolder.currentPrice.setTypeface(TypeFacesManager
                    .getIcsRobotoBold(mContext));
            // Deciding this only at inflation works because views are reused only within their
            // view type. A view built for position 0 is therefore only ever given position 0
            // again.
            if(position==0){
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is a substring match, so an address containing ".pdf" anywhere gets the
                    // prefix.
                    if(url.contains(".pdf")){
                        NavigationHelper.openWebPageWithUrl(mContext, ServerConstants.URL_SERVICE_GOOGLE_DOCS+url,"Advisor Fact Sheet");
                    }else{
                        NavigationHelper.openWebPageWithUrl(mContext, url, "Advisor Fact Sheet");
                    }
                }
            });
            }else{
                convertView.setBackgroundResource(R.color.rallerel_white);
               currentViewHolder.brokerageName.setTextColor(mContext.getResources().getColor(R.color.dark_brown_text));
            }
            convertView.setTag(currentViewHolder);
        } else {
            currentViewHolder = (AdviceOprionViewHolder) convertView.getTag();
        }

        // Text is bound again on every call, since a reused view still holds the previous row's
        // values.
        currentViewHolder.brokerageName.setText(mAdviceDetails.get(position).getLabel());
        currentViewHolder.currentPrice.setText(mAdviceDetails.get(position).getValue());


        return convertView;
    }

    static class AdviceOprionViewHolder {
        TextView brokerageName;
        TextView currentPrice;
    }
}
