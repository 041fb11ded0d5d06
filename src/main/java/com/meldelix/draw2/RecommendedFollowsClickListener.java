package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.activity.RecommendedFollowsActivity;

class RecommendedFollowsClickListener implements View.OnClickListener {
    final RecommendedFollowsCell owner;
    
    RecommendedFollowsClickListener(RecommendedFollowsCell owner) {
        this.owner = owner;
    }
    
    /**
     * Opens the recommended follows screen in a new task.
     */
    @Override public void onClick(View v) {
        Intent i = new Intent(owner.getContext(), RecommendedFollowsActivity.class);
        // setFlags replaces any flags already on the intent rather than adding to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // IF we perform this action in the context object, we must set this flag
        owner.getContext().startActivity(i);
    }
}
