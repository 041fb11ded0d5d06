/*
 * Receives the outcome of an avatar download for the edit-profile view and shows the bitmap in the
 * avatar cell given at construction.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.graphics.Bitmap;

import com.meldelix.sdk.msc.ui.customwidgets.MSCEditProfileListCell;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.images.ImageListener;

class MSCEditProfileViewAvatarImageListener implements ImageListener {
    final MSCEditProfileListCell avatarCell;
    final MSCEditProfileView profileView;

    MSCEditProfileViewAvatarImageListener(MSCEditProfileView profileView, MSCEditProfileListCell avatarCell) {
        this.profileView = profileView;
        this.avatarCell = avatarCell;
    }

    /**
     * The url and the Integer argument are not used, so every successful download reported here
     * replaces the cell's image. With several downloads in flight, the last one posted wins.
     */
    public void onDownloadImage(String url, Integer i, final Bitmap image) {
        // Apply the downloaded image on the view's thread
        this.profileView.post(new Runnable() {
            public void run() {
                avatarCell.setAvatarImage(image);
            }
        });
    }

    /**
     * A failed download only logs; the cell keeps whatever avatar it already showed.
     */
    public void onDownloadImageError(String url, Integer i) {
        Log.e(MSCEditProfileView.TAG, "Error downloading image: " + url);
    }
}
