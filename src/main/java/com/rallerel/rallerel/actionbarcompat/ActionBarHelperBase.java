/*
 * Emulates the action bar on older devices by drawing a custom window title and mirroring selected
 * menu items as buttons in it. The order of calls matters: onCreate requests the custom title
 * before any content is set, onPostCreate installs the layout and the title text, and the setters
 * take effect only after onCreateOptionsMenu has stored the menu. Each setter looks up its item in
 * that stored menu and does nothing when the item is absent. Button taps go back through the
 * activity's onMenuItemSelected, so the activity handles them like menu selections.
 */
package com.rallerel.rallerel.actionbarcompat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerel.rallerel.R;
import com.rallerel.rallerel.library.constants.StorageConstants;

/**
 * Action bar below API 11: a custom window title (view_actionbar_compat) with the title text and
 * one hidden button per known action item. A button is shown once the options menu holds its item,
 * and the setters change the button and the menu item together.
 */
public class ActionBarHelperBase extends ActionBarHelper {

    /**
     * Pairs of menu item id and the id of its button in the compat bar.
     */
    private static final int[][] ACTION_ITEM_IDS = {
            {R.id.menu_refresh, R.id.actionbar_compat_item_refresh},
            {R.id.menu_quote_value_switcher, R.id.actionbar_compat_item_quotesswitcher},
            {R.id.menu_skip_pin, R.id.actionbar_compat_item_skip_pin},
            {R.id.menu_skip_edu, R.id.actionbar_compat_item_skip_edu},
            {R.id.menu_watchunwatch_tearsheet, R.id.actionbar_compat_item_watch_unwatch_tearsheet}
    };

    /**
     * Set by onCreateOptionsMenu and null until then; while it is null every setter below is a
     * no-op.
     */
    private Menu mOptionsMenu;
    /**
     * Null means a tap on the title does nothing.
     */
    private ActionBarCallbacks mActionBarCallbacks;

    protected ActionBarHelperBase(Activity activity) {
        super(activity);
    }

    /**
     * Called by the activity before it sets its content, which a custom title requires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before the content view is set, otherwise the window
        // rejects the request.
        mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Puts the compat layout into the title area requested in onCreate; the title and button
        // lookups only find views after this.
        mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_actionbar_compat);

        TextView titleText = (TextView) mActivity.findViewById(R.id.actionbar_compat_title);
        if (titleText != null) {
            // Copies the title set before the view existed; later changes arrive through
            // onTitleChanged.
            titleText.setText(mActivity.getTitle());
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at tap time, so one set after onPostCreate still takes
                    // effect.
                    if (mActionBarCallbacks != null) {
                        mActionBarCallbacks.onTitleSelected();
                    }
                }
            });
        }
    }

    /**
     * Sets the callback that runs when the title is tapped; null removes it.
     */
    public void setActionBarCallback(ActionBarCallbacks actionBarCallbacks) {
        mActionBarCallbacks = actionBarCallbacks;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the setters can reach the items later; each new menu replaces the previous one.
        mOptionsMenu = menu;
        // Each known item of this menu gets its button; the item stays in the menu as well.
        for (int[] ids : ACTION_ITEM_IDS) {
            // ids[0] is the menu item and ids[1] its button; a menu without the item leaves that
            // button untouched.
            final MenuItem item = menu.findItem(ids[0]);
            ImageButton button = (ImageButton) mActivity.findViewById(ids[1]);
            if (item != null && button != null) {
                button.setImageDrawable(item.getIcon());
                button.setContentDescription(item.getTitle());
                // Copies the item's visibility at this moment; later changes go through
                // setActionItemVisibility.
                button.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routes the tap through the activity's normal menu path, so
                        // onOptionsItemSelected sees it as if picked from the menu.
                        mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    }
                });
            }
        }
        // ActionBarActivity ORs this result with its superclass's.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Null before onPostCreate has installed the compat layout, so an early title change is
        // skipped here and shown by onPostCreate instead.
        TextView titleText = (TextView) mActivity.findViewById(R.id.actionbar_compat_title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setRefreshActionItemState(boolean refreshing) {
        // Like Honeycomb, nothing changes until the menu holds a refresh item.
        if (findMenuItem(R.id.menu_refresh) != null) {
            // The button and the progress indicator swap places: true hides the button and shows
            // the indicator, false does the reverse.
            View refreshButton = mActivity.findViewById(R.id.actionbar_compat_item_refresh);
            View refreshIndicator = mActivity.findViewById(R.id.actionbar_compat_item_refresh_progress);
            if (refreshButton != null) {
                refreshButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
            }
            if (refreshIndicator != null) {
                refreshIndicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void setQuotesAndValuesActionItemVisibility(boolean visibility) {
        setActionItemVisibility(R.id.menu_quote_value_switcher, R.id.actionbar_compat_item_quotesswitcher,
                visibility);
    }

    @Override
    public void switchQuotesAndValuesActionItemDrawable(int currentMode) {
        // The same codes as ActionBarHelperHoneycomb: TYPE_STOCK_VALUE_VALUE values,
        // TYPE_STOCK_QUOTES_VALUE quotes.
        switch (currentMode) {
            case StorageConstants.TYPE_STOCK_VALUE_VALUE:
                setActionItemIconAndTitle(R.id.menu_quote_value_switcher,
                        R.id.actionbar_compat_item_quotesswitcher, R.drawable.ic_action_dollar, R.string.values);
                break;
            case StorageConstants.TYPE_STOCK_QUOTES_VALUE:
                setActionItemIconAndTitle(R.id.menu_quote_value_switcher,
                        R.id.actionbar_compat_item_quotesswitcher, R.drawable.ic_action_percent, R.string.quotes);
                break;
            // Any other mode code leaves the icon and title as they are.
            default:
                break;
        }
    }

    @Override
    public void setSkipPinActionItemVisibility(boolean visibility) {
        setActionItemVisibility(R.id.menu_skip_pin, R.id.actionbar_compat_item_skip_pin, visibility);
    }

    @Override
    public void setTearsheetWatchUnWatchButtonType(int watchUnWatchType) {
        // 942 unwatch, 653 watch.
        switch (watchUnWatchType) {
            case 942:
                setActionItemIconAndTitle(R.id.menu_watchunwatch_tearsheet,
                        R.id.actionbar_compat_item_watch_unwatch_tearsheet, R.drawable.ic_action_unwatch,
                        R.string.menu_unwatch);
                break;
            case 653:
                setActionItemIconAndTitle(R.id.menu_watchunwatch_tearsheet,
                        R.id.actionbar_compat_item_watch_unwatch_tearsheet, R.drawable.ic_action_watch,
                        R.string.menu_watch);
                break;
            // Any other code changes nothing.
            default:
                break;
        }
    }

    @Override
    public void setTearsheetWatchUnWatchButtonVisibility(boolean visibility) {
        setActionItemVisibility(R.id.menu_watchunwatch_tearsheet,
                R.id.actionbar_compat_item_watch_unwatch_tearsheet, visibility);
    }

    /**
     * Setting the activity title brings the text to the compat bar through onTitleChanged.
     */
    @Override
    public void setActionBarTitle(String title) {
        if (mActivity != null) {
            mActivity.setTitle(title);
        }
    }

    @Override
    public void setEduSkipButtonTitle(int skipType) {
        // 1234 skip, 1223 done.
        switch (skipType) {
            case 1234:
                setActionItemIconAndTitle(R.id.menu_skip_edu, R.id.actionbar_compat_item_skip_edu,
                        R.drawable.ic_action_skip, R.string.skip);
                break;
            case 1223:
                setActionItemIconAndTitle(R.id.menu_skip_edu, R.id.actionbar_compat_item_skip_edu,
                        R.drawable.ic_action_done, R.string.done);
                break;
            // Any other code leaves the edu item unchanged.
            default:
                break;
        }
    }

    @Override
    public void setSkipPinActionItemTitle(int skipType) {
        // 984 skip, 832 cancel.
        switch (skipType) {
            case 984:
                setActionItemIconAndTitle(R.id.menu_skip_pin, R.id.actionbar_compat_item_skip_pin,
                        R.drawable.ic_action_skip, R.string.skip);
                break;
            case 832:
                setActionItemIconAndTitle(R.id.menu_skip_pin, R.id.actionbar_compat_item_skip_pin,
                        R.drawable.ic_action_cancel, R.string.cancel);
                break;
            // Any other code leaves the pin item unchanged.
            default:
                break;
        }
    }

    private MenuItem findMenuItem(int menuItemId) {
        // Null while no menu is stored, which is what makes the setters do nothing before
        // onCreateOptionsMenu.
        return mOptionsMenu != null ? mOptionsMenu.findItem(menuItemId) : null;
    }

    private void setActionItemVisibility(int menuItemId, int buttonId, boolean visibility) {
        MenuItem item = findMenuItem(menuItemId);
        // The menu item is changed first and the button only if the item exists, keeping the two
        // in step.
        if (item != null) {
            item.setVisible(visibility);
            // A missing button, as before onPostCreate, still leaves the menu item changed.
            View button = mActivity.findViewById(buttonId);
            if (button != null) {
                button.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setActionItemIconAndTitle(int menuItemId, int buttonId, int iconId, int titleId) {
        MenuItem item = findMenuItem(menuItemId);
        if (item != null) {
            // Item and button get the same icon and title, so the menu and the compat bar show the
            // same state.
            item.setIcon(iconId);
            item.setTitle(titleId);
            ImageButton button = (ImageButton) mActivity.findViewById(buttonId);
            if (button != null) {
                button.setImageResource(iconId);
                // The button shows no text, so the title string becomes its content description
                // for accessibility.
                button.setContentDescription(mActivity.getString(titleId));
            }
        }
    }
}
