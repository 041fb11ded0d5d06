/*
 * Turns a tap on a tab cell into the indicator selecting that cell's page.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.SMMainTabPageIndicator;

/**
 * Selects the page of the tapped main tab.
 */
public class TabCellClickListener implements View.OnClickListener {
    final SMMainTabPageIndicator indicator;

    public TabCellClickListener(SMMainTabPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        // The tapped view must implement TabView, or the cast throws ClassCastException.
        indicator.setCurrentItem(((TabView) v).getIndex());
    }
}
