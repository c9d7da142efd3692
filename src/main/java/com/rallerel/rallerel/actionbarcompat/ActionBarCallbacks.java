/*
 * Declares one no-argument callback, onTitleSelected, that an implementer uses to react when the
 * title is selected.
 */
package com.rallerel.rallerel.actionbarcompat;

public interface ActionBarCallbacks {
    void onTitleSelected();
}
