/*
 * Base for the overview fragments: each subclass must reload its content in refreshFragmentContent
 * and switch between quotes and values in switchBetweenQuotesAndValues. It also adds an entry to
 * every saved state and can show the shared empty-portfolio panel, whose button opens
 * FindYourBrokerageActivity.
 */
package com.rallerel.rallerel.ui.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.galleren.utilslibrary.thirdparty.FlurryManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.ui.activities.importbrokerage.FindYourBrokerageActivity;

public abstract class RalleRelFragment extends Fragment {

    /**
     * Handles a Fragment specific issue which is outlined in bug 19917
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle is replaced so putString cannot fail, and the added entry means the saved
        // bundle is never empty.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public abstract void switchBetweenQuotesAndValues(int type);

    public abstract void refreshFragmentContent();

    /**
     * The view must contain the tap-to-see text and the add-a-portfolio button, or the lookups
     * return null. Each call sets a new click listener in place of any earlier one and makes the
     * view visible last.
     */
    public void showEmptyPortfolioContent(View view) {
        Typeface robotoBold = TypeFacesManager.getIcsRobotoBold(getActivity());
        TextView tapToSeePortfolioHereTextView = (TextView) view.findViewById(R.id.tap_to_see_portfolio_here_textview);
        tapToSeePortfolioHereTextView.setTypeface(robotoBold);
        Button addPortfolioButton = (Button) view.findViewById(R.id.add_a_portfolio_button);
        addPortfolioButton.setTypeface(robotoBold);
        addPortfolioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Show portfolio add screen
                startActivity(new Intent(getActivity(), FindYourBrokerageActivity.class));

                // The analytics event is only posted when the shared FlurryManager instance
                // exists.
                if (FlurryManager.getSharedInstance() != null) {
                    FlurryManager.getSharedInstance().postEvent("addAPortfolioFromEmpty");
                }
            }
        });
        view.setVisibility(View.VISIBLE);
    }

}
