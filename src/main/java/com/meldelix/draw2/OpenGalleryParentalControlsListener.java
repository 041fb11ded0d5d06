/*
 * Click handler for the gallery's safe-mode button: opens parental-controls PIN entry from the
 * fragment's activity, the screen where the lock can be turned off.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.parentalcontrol.ParentalControlsActivity;

class OpenGalleryParentalControlsListener implements View.OnClickListener
{
    final GalleryFragment owner;

    OpenGalleryParentalControlsListener(GalleryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        ParentalControlsActivity.startPinEntry(owner.getActivity());
    }
}
