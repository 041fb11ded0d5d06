/*
 * Base controller parameters plus the AdContainer that banner creatives are shown in.
 */
package com.meldelix.sdk.mobileads;

class BannerControllerParameters extends BaseAdSlotControllerParameters {
    public AdContainer mAdContainer;
}
