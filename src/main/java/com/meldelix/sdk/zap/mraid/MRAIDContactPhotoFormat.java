/*
 * Extensions placed into the image type of a photo data URL.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDContactPhotoFormat {
	String JPG = "jpg";
	String PNG = "png";
}
