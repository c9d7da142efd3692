package com.rallerel.rallerel.ui.quickaction;

/**
 * One entry of a QuickAction: the id handed back to the listener and the title shown.
 */
public class ActionItem {

    private final int mActionId;
    private final String mTitle;

    public ActionItem(int actionId, String title) {
        mActionId = actionId;
        mTitle = title;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getTitle() {
        return mTitle;
    }
}
