/*
 * Opens the profile of the user bound to a follow cell, reading userId at click time so a rebound
 * cell opens its current user.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.profile.ProfileActivity;

class ProfileClickListener implements View.OnClickListener {
	final FollowCellView cellView;
	
	ProfileClickListener(FollowCellView cellView) {
		this.cellView = cellView;
	}
	
    @Override
    public void onClick(View v) {
        ProfileActivity.openProfile(cellView.getContext(), cellView.userId);
    }
}
