package com.braneria.sdk;

import android.graphics.Bitmap;

/**
 * Turns a camera picture the way the screen shows it.
 */
interface CameraOrientationStrategy {
	/**
	 * @param deviceOrientation a Configuration orientation, portrait or landscape.
	 */
	Bitmap reorient(Bitmap picture, boolean frontFacing, int deviceOrientation);
}
