/*
 * Click handler for the gallery header's auxiliary button: logs a my_drawings flow event, then
 * opens ProfileActivity for the current user's id. The intent is built from the fragment's
 * activity and launched through the fragment, so the fragment must be attached when clicked.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.profile.ProfileActivity;

class OpenMyDrawingsListener implements View.OnClickListener
{
    final GalleryFragment owner;

    OpenMyDrawingsListener(GalleryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsTracker.getInstance().logFlowSimple("my_drawings", "", "", "");
        Intent i = new Intent(owner.getSherlockActivity(), ProfileActivity.class);
        i.putExtra(ProfileActivity.EXTRA_IDENTIFIER, AppCredentials.SHARED_INSTANCE.getUserId());
        owner.startActivity(i);

    }
}
