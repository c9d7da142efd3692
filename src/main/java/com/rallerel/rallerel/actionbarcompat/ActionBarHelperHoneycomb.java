/*
 * Drives the activity's native action bar by finding items in the options menu and changing their
 * visibility, icon, title or action view. onCreateOptionsMenu must run first because it stores the
 * menu that every item setter reads. Until then each of those setters silently does nothing, and a
 * setter also skips any item that is missing from the menu. The refresh item swaps in an
 * indeterminate progress view while refreshing and clears it afterward, while setActionBarTitle
 * goes straight to the activity's ActionBar. Integer codes passed to the setters choose an icon
 * and title pair, and an unknown code leaves the item as it is.
 */
package com.rallerel.rallerel.actionbarcompat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.constants.StorageConstants;

public class ActionBarHelperHoneycomb extends ActionBarHelper {

    /**
     * Null until onCreateOptionsMenu runs; kept so that later calls can find items without being
     * handed the menu.
     */
    private Menu mOptionsMenu;
    /**
     * Built on the first refreshing call and reused after that.
     */
    private View mRefreshIndeterminateProgressView = null;

    protected ActionBarHelperHoneycomb(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu before delegating; the base returns true, so the menu is shown.
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setRefreshActionItemState(boolean refreshing) {
        if (mOptionsMenu != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    // Inflated against the themed context with no parent, only once, and then set
                    // again on every later refreshing call.
                    if (mRefreshIndeterminateProgressView == null) {
                        LayoutInflater inflater = (LayoutInflater) getActionBarThemedContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        mRefreshIndeterminateProgressView = inflater.inflate(
                                R.layout.actionbar_indeterminate_progress, null);
                    }

                    refreshItem.setActionView(mRefreshIndeterminateProgressView);
                } else {
                    // Passing null removes the progress view, so the item shows its ordinary icon
                    // again.
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    /**
     * Protected so that a subclass can supply a different context for inflating the progress view;
     * here it is the activity itself.
     */
    protected Context getActionBarThemedContext() {
        return mActivity;
    }

    @Override
    public void setQuotesAndValuesActionItemVisibility(boolean visibility) {
        if (mOptionsMenu != null) {
            final MenuItem quotesValuesItem = mOptionsMenu.findItem(R.id.menu_quote_value_switcher);
            if (quotesValuesItem != null) {
                quotesValuesItem.setVisible(visibility);
            }
        }
    }

    @Override
    public void switchQuotesAndValuesActionItemDrawable(int currentMode) {
        if (mOptionsMenu != null) {
            final MenuItem quotesValuesItem = mOptionsMenu.findItem(R.id.menu_quote_value_switcher);
            if (quotesValuesItem != null) {
                // TYPE_STOCK_VALUE_VALUE shows the dollar icon and values title, and
                // TYPE_STOCK_QUOTES_VALUE shows percent and quotes; any other code leaves the item
                // unchanged.
                switch (currentMode) {
                    case StorageConstants.TYPE_STOCK_VALUE_VALUE:
                        quotesValuesItem.setIcon(R.drawable.ic_action_dollar);
                        quotesValuesItem.setTitle(R.string.values);
                        break;
                    case StorageConstants.TYPE_STOCK_QUOTES_VALUE:
                        quotesValuesItem.setIcon(R.drawable.ic_action_percent);
                        quotesValuesItem.setTitle(R.string.quotes);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void setSkipPinActionItemVisibility(boolean visibility) {
        if (mOptionsMenu != null) {
            // This method and setSkipPinActionItemTitle both act on the same menu_skip_pin item.
            final MenuItem skipPinItem = mOptionsMenu.findItem(R.id.menu_skip_pin);
            if (skipPinItem != null) {
                skipPinItem.setVisible(visibility);
            }
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        // Does nothing when there is no activity or when the activity has no action bar.
        if (mActivity != null && mActivity.getActionBar() != null) {
            mActivity.getActionBar().setTitle(title);
        }
    }

    @Override
    public void setEduSkipButtonTitle(int skipType) {
        if (mOptionsMenu != null) {
            final MenuItem menuItem = mOptionsMenu.findItem(R.id.menu_skip_edu);
            if (menuItem != null) {
                // Code 1234 turns the item into skip and 1223 into done; any other value changes
                // nothing.
                switch (skipType) {
                    case 1234:
                        menuItem.setIcon(R.drawable.ic_action_skip);
                        menuItem.setTitle(R.string.skip);
                        break;
                    case 1223:
                        menuItem.setIcon(R.drawable.ic_action_done);
                        menuItem.setTitle(R.string.done);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void setSkipPinActionItemTitle(int skipType) {
        if (mOptionsMenu != null) {
            final MenuItem menuItem = mOptionsMenu.findItem(R.id.menu_skip_pin);
            if (menuItem != null) {
                // Code 984 shows skip and 832 shows cancel; other values leave the item alone.
                switch (skipType) {
                    case 984:
                        menuItem.setIcon(R.drawable.ic_action_skip);
                        menuItem.setTitle(R.string.skip);
                        break;
                    case 832:
                        menuItem.setIcon(R.drawable.ic_action_cancel);
                        menuItem.setTitle(R.string.cancel);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void setTearsheetWatchUnWatchButtonType(int watchUnWatchType) {
        if (mOptionsMenu != null) {
            final MenuItem menuItem = mOptionsMenu.findItem(R.id.menu_watchunwatch_tearsheet);
            if (menuItem != null) {
                // Code 942 shows the unwatch icon and title and 653 shows watch; any other value
                // is ignored.
                switch (watchUnWatchType) {
                    case 942:
                        menuItem.setIcon(R.drawable.ic_action_unwatch);
                        menuItem.setTitle(R.string.menu_unwatch);
                        break;
                    case 653:
                        menuItem.setIcon(R.drawable.ic_action_watch);
                        menuItem.setTitle(R.string.menu_watch);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void setTearsheetWatchUnWatchButtonVisibility(boolean visibility) {
        if (mOptionsMenu != null) {
            // Uses the same tearsheet item whose icon and title setTearsheetWatchUnWatchButtonType
            // switches.
            final MenuItem menuItem = mOptionsMenu.findItem(R.id.menu_watchunwatch_tearsheet);
            if (menuItem != null) {
                menuItem.setVisible(visibility);
            }
        }
    }
}
