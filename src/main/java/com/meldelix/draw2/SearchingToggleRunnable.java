/*
 * Main-thread toggle for a search cell. While searching, the icon is hidden but keeps its space
 * and the spinner shows. Otherwise the icon shows and the spinner is removed from layout.
 */
package com.meldelix.draw2;

import android.view.View;

class SearchingToggleRunnable implements Runnable {
    final SearchCellView cell;
    final boolean searching;
    
    SearchingToggleRunnable(SearchCellView cell, boolean searching) {
        this.cell = cell;
        this.searching = searching;
    }
    
    @Override
    public void run() {
        cell.searchImage.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
        cell.searchProgress.setVisibility(searching ? View.VISIBLE : View.GONE);
    }
}
