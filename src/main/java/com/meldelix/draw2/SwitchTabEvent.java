/*
 * Carries a tab index for the main screen; the index is not range-checked here.
 */
package com.meldelix.draw2;

/**
 * Asks the main screen to show the tab at an index.
 */
public class SwitchTabEvent {

    private final int tabIndex;

    public SwitchTabEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
