/*
 * Item click listener for the recommended follows list that opens the tapped user's profile.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.AdapterView;

import com.meldelix.draw2.activity.RecommendedFollowsActivity;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.profile.ProfileActivity;

public class RecommendedUserClickListener implements AdapterView.OnItemClickListener
{
    final RecommendedFollowsActivity activity;
    
    public RecommendedUserClickListener(RecommendedFollowsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        // Get the user associated with this position and navigate to their profile.
        final Object item = parent.getItemAtPosition(index);
        // The instanceof check also rejects a null item, so any row whose adapter item is not a
        // user does nothing.
        if (item instanceof SMUserVO)
        {
            final SMUserVO recommendedUser = (SMUserVO) item;
            // Only the user's id goes to the profile screen.
            ProfileActivity.openProfile(activity, recommendedUser.getUserId());
        }
    }
}
