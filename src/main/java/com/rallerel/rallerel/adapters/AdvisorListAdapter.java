/*
 * Lists advisors, each row showing the advisor's name and a schedule consultation button, with at
 * most three rows until changeShowAllValue(true) lifts the limit. Each row stores its position as
 * the tag of the button and of the main layout. Two listeners shared by all rows read that tag
 * back, look the advisor up through getItem and start an activity with the advisor as an extra.
 * The button opens ScheduleConsultation and the row itself opens AdvisorDetails. Exceptions in
 * either listener are caught and dropped, so a failed tap does nothing.
 */
package com.rallerel.rallerel.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.library.utils.ToastHelper;
import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.model.advice.AdviserObject;
import com.rallerel.rallerel.ui.activities.advice.AdvisorDetails;
import com.rallerel.rallerel.ui.activities.advice.ScheduleConsultation;

import java.util.ArrayList;

public class AdvisorListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<AdviserObject> mAdvisors;
    private Context mContext;
    /**
     * Starts false and has no constructor parameter, so only changeShowAllValue changes it.
     */
    private boolean mHaveToShowAll = false;

    public AdvisorListAdapter(Context context,
                              ArrayList<AdviserObject> array) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdvisors = array;
    }

    public int getCount() {
        // Example: five advisors show three rows while the limit applies and five once it is
        // lifted. A null list shows none.
        int showCount = 0;
        if (mAdvisors != null) {
            if (mHaveToShowAll) {
                showCount = mAdvisors.size();
            } else {
                if (mAdvisors.size() <= 3) {
                    showCount = mAdvisors.size();
                } else {
                    showCount = 3;
                }
            }
        }
        return showCount;
    }

    /**
     * Only changes the next getCount result. The list sees the change when it queries the adapter
     * again, for example after notifyDataSetChanged.
     */
    public void changeShowAllValue(boolean showAllValue) {
        mHaveToShowAll = showAllValue;
    }

    public Object getItem(int position) {
        return (mAdvisors != null && mAdvisors.size() > position) ? mAdvisors
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AssetAllocationViewHolder currentViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_advisor_detail, null);
            currentViewHolder = new AssetAllocationViewHolder();
            currentViewHolder.advisorName = (TextView) convertView
                    .findViewById(R.id.advisor_name);
            currentViewHolder.advisorName.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
            currentViewHolder.scheduleConsulationButton = (Button) convertView.findViewById(R.id.schedule_consultation_button);
            currentViewHolder.scheduleConsulationButton.setTypeface(TypeFacesManager.getIcsRobotoBold(mContext));
            currentViewHolder.advisorMainLayout=(LinearLayout)convertView.findViewById(R.id.advisor_main_layout);
            convertView.setTag(currentViewHolder);
        } else {
            // card is created already, get elements from tag (view holder)
            currentViewHolder = (AssetAllocationViewHolder) convertView.getTag();
        }
        // A null entry or an out-of-range position leaves the row's name, tags and listeners as
        // they were.
        if (mAdvisors != null && mAdvisors.size() > position
                && position > -1 && mAdvisors.get(position) != null) {

            AdviserObject currentAdvice = mAdvisors.get(position);
            currentViewHolder.advisorName.setText(currentAdvice.getName());
            // Tags are set again on every bind, so a reused view always points at its current
            // position.
            currentViewHolder.scheduleConsulationButton.setTag(position);
            currentViewHolder.scheduleConsulationButton.setOnClickListener(mClickListenerForTile);
              currentViewHolder.advisorMainLayout.setTag(position);
            currentViewHolder.advisorMainLayout.setOnClickListener(mMainClickListener);
        }
        return convertView;
    }


    static class AssetAllocationViewHolder {
        LinearLayout advisorMainLayout;
        TextView advisorName;
        Button scheduleConsulationButton;
    }


    /**
     * Field initialisers run before the constructor body, so both listeners exist before getView
     * can attach them.
     */
    private View.OnClickListener mClickListenerForTile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag holds an Integer, so toString and parseInt give back the position. A
                // missing tag would throw, and the catch below swallows the exception.
                int index = Integer.parseInt(view.getTag().toString());
                if (getItem(index) != null && getItem(index) instanceof AdviserObject) {
                    Intent scheduleActivityIntent = new Intent(mContext, ScheduleConsultation.class);
                    // putExtra accepts an AdviserObject only if it is Parcelable or Serializable.
                    scheduleActivityIntent.putExtra("schedule_consultation", (AdviserObject) getItem(index));
                    mContext.startActivity(scheduleActivityIntent);
                }
            } catch (Exception ex) {

            }

        }
    };

    private View.OnClickListener mMainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Same tag-to-position lookup as the schedule listener, so both depend on getView
                // having set the tag on this layout.
                int index = Integer.parseInt(view.getTag().toString());
                if (getItem(index) != null && getItem(index) instanceof AdviserObject) {
                    Intent scheduleActivityIntent = new Intent(mContext, AdvisorDetails.class);
                    scheduleActivityIntent.putExtra("advisor_details", (AdviserObject) getItem(index));
                    mContext.startActivity(scheduleActivityIntent);
                }else{
                    ToastHelper.showLongToast(mContext, "Please try again later.");
                }
            } catch (Exception ex) {
            }
        }
    };
}
