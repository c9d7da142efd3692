/*
 * Picks a version-specific action bar helper for an activity and supplies the shared defaults.
 * createInstance returns ICS for SDK 14 and up, Honeycomb for 11 to 13, and Base below that; SDK
 * 13, for example, gets ActionBarHelperHoneycomb. The default lifecycle and menu hooks do nothing
 * or pass their input through, and subclasses implement the abstract menu-item setters.
 */
package com.rallerel.rallerel.actionbarcompat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class ActionBarHelper {
    protected Activity mActivity;

    public static ActionBarHelper createInstance(Activity activity) {
        if (Build.VERSION.SDK_INT >= 14) {
            return new ActionBarHelperICS(activity);
        } else if (Build.VERSION.SDK_INT >= 11) {
            return new ActionBarHelperHoneycomb(activity);
        } else {
            return new ActionBarHelperBase(activity);
        }
    }

    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The native action bar exists only from SDK 11, so older devices skip this step, which
        // shows the logo and hides the up arrow.
        if (Build.VERSION.SDK_INT >= 11) {
            mActivity.getActionBar().setDisplayUseLogoEnabled(true);
            mActivity.getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }

    protected void onTitleChanged(CharSequence title, int color) {
    }

    /**
     * Returns the given inflater unchanged so that a subclass can substitute its own.
     */
    public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
        return superMenuInflater;
    }

    public abstract void setQuotesAndValuesActionItemVisibility(boolean visibility);
    public abstract void switchQuotesAndValuesActionItemDrawable(int currentMode);
    public abstract void setSkipPinActionItemVisibility(boolean visibility);
    public abstract void setTearsheetWatchUnWatchButtonType(int watchUnWatchType);
    public abstract void setTearsheetWatchUnWatchButtonVisibility(boolean visibility);
    public abstract void setActionBarTitle(String title);
    public abstract void setEduSkipButtonTitle(int skipType);
    public abstract void setSkipPinActionItemTitle(int skipType);
    public abstract void setRefreshActionItemState(boolean refreshing);
}
