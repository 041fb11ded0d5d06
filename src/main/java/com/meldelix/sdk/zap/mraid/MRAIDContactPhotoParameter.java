/*
 * JSON key names for a contact photo's id and its encoded image.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDContactPhotoParameter {
	String id = "id";
	String photo = "photo";
}
