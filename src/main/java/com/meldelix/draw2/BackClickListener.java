package com.meldelix.draw2;

import android.view.View;

/** Listens for clicks from the BaseActivity back button, and cancels the activity on click. */
class BackClickListener implements View.OnClickListener {

    /**
     * Calls closeScreen, so subclasses that override it change what back does.
     */
    final BaseActivity activity;

    BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.closeScreen();
    }

}
