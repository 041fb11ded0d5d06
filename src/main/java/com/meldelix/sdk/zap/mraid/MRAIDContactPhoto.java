/*
 * Turns a contact photo's raw bytes into a data URL and wraps it with the contact id in a JSON
 * object. The image format is read from the leading bytes. Bytes that match neither checked
 * signature, or an API level below the base64 check, give a null photo value.
 */
package com.meldelix.sdk.zap.mraid;

import android.os.Build;
import android.util.Base64;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import org.json.JSONObject;

public class MRAIDContactPhoto {

	public String id = null;
	public byte[] photo = null;

	public MRAIDContactPhoto() {
	}

	public JSONObject getJson() {
		return getJson(this.id, this.photo);
	}

	/**
	 * Yields null unless the API check passes and a format is found; for a JPEG the result has the
	 * form data:image/jpg;base64, followed by the encoded bytes, and DEFAULT flags wrap long
	 * output onto new lines.
	 */
	public static String getEncodedPhotoURL(byte[] photo) {
		String result = null;
		if (isSupported()) {
			String extension = getPhotoFormat(photo);
			if (photo != null && extension != null) {
				result = "data:image/" + extension + ";base64," + Base64.encodeToString(photo, Base64.DEFAULT);
			}
		}
		return result;
	}

	/**
	 * Returns the JPG constant when the first two bytes match, the PNG constant when the first
	 * eight match, and null for other bytes or null input.
	 */
	public static String getPhotoFormat(byte[] photoBytes) {
		String result = null;
		if (photoBytes != null) {
			if (photoBytes[0] == (byte) 0xff && photoBytes[1] == (byte) 0xd8) {
				result = MRAIDContactPhotoFormat.JPG;
			} else if (photoBytes[0] == (byte) 0x89 && photoBytes[1] == 'P' && photoBytes[2] == 'N' && photoBytes[3] == 'G' &&
					photoBytes[4] == (byte) 0x0D && photoBytes[5] == (byte) 0x0A && photoBytes[6] == (byte) 0x1A && photoBytes[7] == (byte) 0x0A) {
				result = MRAIDContactPhotoFormat.PNG;
			}
		}
		return result;
	}

	public static JSONObject getJson(String id, byte[] photo) {
		// The URL is encoded before the builder is made, and a null result is passed to the
		// builder unchanged.
		final String encodedPhotoURL = getEncodedPhotoURL(photo);
		final JSONObjectBuilder jsonPhoto = new JSONObjectBuilder();
		jsonPhoto.put(MRAIDContactPhotoParameter.id, id);
		jsonPhoto.put(MRAIDContactPhotoParameter.photo, encodedPhotoURL);
		return jsonPhoto.getJSONObject();
	}

	public static boolean isSupported() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
	}
}
