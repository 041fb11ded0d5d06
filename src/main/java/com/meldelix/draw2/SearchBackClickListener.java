/*
 * Click listener holding its search activity; any click on the view it is set on finishes that
 * activity.
 */
package com.meldelix.draw2;

import android.view.View;

/**
 * Closes the activity when back is tapped.
 */
class SearchBackClickListener implements View.OnClickListener {
    final SearchBaseActivity activity;
    
    SearchBackClickListener(SearchBaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
