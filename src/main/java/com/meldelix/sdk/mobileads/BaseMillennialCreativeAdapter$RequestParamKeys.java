package com.meldelix.sdk.mobileads;

/**
 * Parameter keys sent with each Millennial request, all prefixed "meldelix_".
 */
public interface BaseMillennialCreativeAdapter$RequestParamKeys {
    String AD_SLOT_NAME = "meldelix_adSlotName";
    String APP_ID = "meldelix_appId";
    String CLIENT_VERSION = "meldelix_clientVersion";
    String CREATIVE_ID = "meldelix_creativeId";
    String LINE_ITEM_ID = "meldelix_lineItemId";
    String REQUEST_ID = "meldelix_requestId";
}
