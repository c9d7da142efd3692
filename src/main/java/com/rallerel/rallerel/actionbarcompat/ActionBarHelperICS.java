package com.rallerel.rallerel.actionbarcompat;

import android.app.Activity;
import android.content.Context;

/**
 * Honeycomb handling plus the themed context that the action bar offers from API 14.
 */
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

    protected ActionBarHelperICS(Activity activity) {
        super(activity);
    }

    /**
     * Inflates action views with the action bar's own theme, so the refresh spinner matches the
     * bar rather than the activity.
     */
    @Override
    protected Context getActionBarThemedContext() {
        // getActionBar returns null when the activity's theme has no action bar.
        if (mActivity.getActionBar() != null) {
            return mActivity.getActionBar().getThemedContext();
        }
        return mActivity;
    }
}
