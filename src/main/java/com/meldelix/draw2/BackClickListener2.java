package com.meldelix.draw2;

import android.view.View;

/**
 * Closes the activity when back is tapped.
 */
class BackClickListener2 implements View.OnClickListener {
    final SearchBaseActivity activity;
    
    BackClickListener2(SearchBaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
