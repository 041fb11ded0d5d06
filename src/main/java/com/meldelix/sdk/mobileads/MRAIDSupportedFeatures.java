package com.meldelix.sdk.mobileads;

/**
 * Keys of the "supported" features reported back to an MRAID creative.
 *
 * tel - Whether we can handle a tel: prefix
 * sms - Whether we can handle a sms: prefix
 * calendar - Calendar event support
 * storePicture - Picture storing support
 * inlineVideo - Inline video support
 * FacebookSDK - A custom key to notify whether showFacebookRequestDialog()'s will be handled by the app.
 */
public interface MRAIDSupportedFeatures {
    String TEL = "tel";
    String SMS = "sms";
    String CALENDAR = "calendar";
    String STORE_PICTURE = "storePicture";
    String INLINE_VIDEO = "inlineVideo";
    /**
     * This is not a standard MRAID key; it is true only when a FacebookDelegate is present.
     */
    String FACEBOOK_SDK = "FacebookSDK";
}
