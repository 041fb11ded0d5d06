package com.meldelix.draw2;

import android.graphics.Bitmap;

/** Runnable invoked on main thread to apply profile image bitmap to the view. */
class ProfileImageApplyRunnable implements Runnable {

    final FollowUserCellView cell;
    final String url;
    final Bitmap bitmap;

    ProfileImageApplyRunnable(FollowUserCellView cell, String url, Bitmap bitmap) {
        this.cell = cell;
        this.url = url;
        this.bitmap = bitmap;
    }

    public void run() {
        // make sure the profile image view still shows this url
        if (this.cell.profileImage != null && this.url.equals(this.cell.profileImage.getTag())) {
            this.cell.profileImage.setImageBitmap(this.bitmap);
        }
    }
}
