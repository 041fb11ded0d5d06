/*
 * Key names for the supported-features JSON: one outer wrapper key and one key for each feature
 * flag.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDSupportedFeaturesJsonKey {
	String SupportedFeatures = "supportedFeatures";
	String Sms = "sms";
	String Tel = "tel";
	String Calendar = "calendar";
	String StorePicture = "storePicture";
	String InlineVideo = "inlineVideo";
	String Facebook = "FacebookSDK";
}
