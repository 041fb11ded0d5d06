/*
 * Plain holder pairing a base image view with its overlay image view.
 */
package com.meldelix.draw2;

import android.widget.ImageView;

public class ImageViewPair {
    public ImageView image;

    public ImageView overlayImage;
}
