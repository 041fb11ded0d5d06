package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.LineItem.AdSlotType;

/**
 * Plain holder for the constructor arguments of BaseAdSlotController; fields are read once at
 * construction.
 */
abstract class BaseAdSlotControllerParameters {
    /** name of the slot */
    public String mSlotName;
    /** ad slot type */
    public AdSlotType mSlotType;
    /** AdServer service used to make requests */
    public AdRemoteService mRemoteService;
    /** AdServer service used to report events */
    public AdReportService mReportService;
    /** SDK configuration */
    public AdConfiguration mConfiguration;
    /** AppID */
    public String mAppId;
}
