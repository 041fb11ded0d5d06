/*
 * Opens the profile for a tapped follows row. The row is cast to FollowUserCellView, so every
 * adapter row must be that class; the id comes from the cell.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.AdapterView;

import com.meldelix.draw2.ui.profile.ProfileActivity;

class FollowsItemClickListener implements AdapterView.OnItemClickListener {
    final FollowsActivity activity;
    
    FollowsItemClickListener(FollowsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View listItem, int position, long l) {
        FollowUserCellView cell = (FollowUserCellView) listItem;
        ProfileActivity.openProfile(activity, cell.getUserId());
    }
}
