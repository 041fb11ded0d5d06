/*
 * Builds a JSON string, once at construction, that lists which device features are available,
 * nested under a supportedFeatures key. The constructors differ only in which flags default to
 * false. Inline video depends on the API level, and SMS on the telephony feature unless the caller
 * says SMS is available.
 */
package com.meldelix.sdk.zap.mraid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

public class MRAIDSupportedFeatures {

	/**
	 * Set once in the constructor and never changed, so getJson returns the same string on every
	 * call, of the form {"supportedFeatures":{"sms":true,"tel":false,...}}.
	 */
	private final String mJson;

	/**
	 * Reports the extra flag as false and asks the telephony check whether SMS is supported.
	 */
	public MRAIDSupportedFeatures(Context context) {
		this(context, false, false);
	}

	public MRAIDSupportedFeatures(Context context, boolean isFacebookSDKReady) {
		this(context, isFacebookSDKReady, false);
	}

	/**
	 * When isSMSAvailable is true, sms is reported true. The telephony check only runs when it is
	 * false.
	 */
	public MRAIDSupportedFeatures(Context context, boolean isFacebookSDKReady, boolean isSMSAvailable) {
		// tel, calendar and storePicture are always reported as unsupported
		mJson = MRAIDSupportedFeatures.getJson(isSMSAvailable ? true : supportsSms(context),
				false, false, false,
				supportsInlineVideo(),
				isFacebookSDKReady);
	}

	public String getJson() {
		return mJson;
	}

	/**
	 * True on API level 14 and above.
	 */
	public static boolean supportsInlineVideo() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	/**
	 * Needs a non-null context; asks the package manager whether the device has telephony
	 * hardware.
	 */
	public static boolean supportsSms(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Package-private, so callers in this package can pass every flag directly; the six values go
	 * into an inner object, which is wrapped in an outer object and turned into a string.
	 */
	static final String getJson(boolean smsSupported, boolean telSupported, boolean calendarSupported, boolean storePictureSupported, boolean inlineVideoSupported, boolean isFacebookSDKReady) {
		final JSONObjectBuilder supportedFeatures = new JSONObjectBuilder();
		supportedFeatures.put(MRAIDSupportedFeaturesJsonKey.Sms, smsSupported);
		supportedFeatures.put(MRAIDSupportedFeaturesJsonKey.Tel, telSupported);
		supportedFeatures.put(MRAIDSupportedFeaturesJsonKey.Calendar, calendarSupported);
		supportedFeatures.put(MRAIDSupportedFeaturesJsonKey.StorePicture, storePictureSupported);
		supportedFeatures.put(MRAIDSupportedFeaturesJsonKey.InlineVideo, inlineVideoSupported);
		supportedFeatures.put(MRAIDSupportedFeaturesJsonKey.Facebook, isFacebookSDKReady);

		final JSONObjectBuilder jsonDocument = new JSONObjectBuilder();
		jsonDocument.put(MRAIDSupportedFeaturesJsonKey.SupportedFeatures, supportedFeatures.getJSONObject());

		return jsonDocument.toString();
	}
}
