package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.IntentHelper;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.model.LineItem.AdSlotType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.meldelix.sdk.zap.model.AdEvent$UnfulfilledBitmask;
/**
 * Base class that handles some utility operations and fields that are common for all implementing classes.
 */
abstract class BaseAdSlotController {
    /** activity context used for this ad slot */
    private final Activity mActivityContext;
    /** name of the slot */
    private final String mSlotName;
    /** ad slot type */
    private final AdSlotType mSlotType;
    /** AdServer service used to make requests */
    private final AdRemoteService mRemoteService;
    /** AdReportService used to report events */
    private final AdReportService mReportService;
    /** local targeting parameters */
    private final AdTargetingParameters mLocalTargeting;
    /** SDK configuration */
    private final AdConfiguration mConfiguration;
    /** The appID used in this slot */
    protected final String mAppId;
    /** Handler bound to the main looper */
    private final Handler mHandler;

    /** The number of creatives attempted */
    protected int mCreativesAttempted = 0;
    /** loadAd start time (ms) */
    protected long mLoadStartTime = 0;
    /** loadAd complete time (ms) */
    protected long mLoadCompleteTime = 0;
    /** flag that identifies if we have had failed against any provider */
    protected boolean mProviderFailed = false;
    /** flag that identifies if we have had clientTargeting errors */
    protected boolean mClientTargetingFailed = false;

    /**
     * Constructor
     * @param params {@link BaseAdSlotControllerParameters} that defines the arguments.
     */
    public BaseAdSlotController(final Activity activityContext, final BaseAdSlotControllerParameters params) {
        // Every field is copied from params once; later changes to the params object do not affect
        // this controller.
        mActivityContext = activityContext;
        mSlotName = params.mSlotName;
        mSlotType = params.mSlotType;
        mRemoteService = params.mRemoteService;
        mReportService = params.mReportService;
        // Local targeting always starts empty and belongs to this slot, unlike the services, which
        // are shared through params.
        mLocalTargeting = new AdTargetingParameters();
        mConfiguration = params.mConfiguration;
        mAppId = params.mAppId;
        // Handler posts run on the activity's main thread, whatever thread builds the controller.
        mHandler = new Handler(activityContext.getMainLooper());
    }

    /** 
     * getter for property ActivityContext
     */
    public Activity getActivityContext() {
        return mActivityContext;
    }

    /**
     * getter for property AdSlotName
     */
    public String getAdSlotName() {
        return mSlotName;
    }

    /**
     * getter for property AdSlotType
     */
    public AdSlotType getAdSlotType() {
        return mSlotType;
    }

    /**
     * getter for property RemoteService
     */
    public AdRemoteService getRemoteService() {
        return mRemoteService;
    }

    /**
     * getter for property ReportService
     */
    public AdReportService getReportService() {
        return mReportService;
    }

    /**
     * getter for property Configuration
     */
    public AdConfiguration getConfiguration() {
        return mConfiguration;
    }

    /**
     * getter for property Handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    public void addTargetingParameter(String key, AdTargetingValue value) {
        mLocalTargeting.add(key, value);
    }

    public void removeTargetingParameter(String key) {
        mLocalTargeting.remove(key);
    }

    public void removeAllTargetingParameters() {
        mLocalTargeting.removeAll();
    }

    public AdTargetingParameters getLocalTargetingParameters() {
        return mLocalTargeting;
    }

    public boolean openURL(String url) {
        return IntentHelper.launchBrowser(mActivityContext, url);
    }

    public void launchApplication(final String appId) {
        IntentHelper.launchApplication(mActivityContext, appId);
    }

    /**
     * Method to validate a given LineItem
     * @param ad to validate
     * @return the validation result
     */
    protected AdValidation validateAdModel(LineItem ad) {
        AdValidation resValidation = new AdValidation();

        // A missing ad, an id of 0 or an ad without content count as no ad; the slot type is only
        // checked once an ad exists.
        if ((ad == null || ad.getLineItemId() == 0) || !ad.hasAdContent()) {
            resValidation.errorMessage = "selectAds did not return an ad";
        } else if (ad.getAdSlotType() != mSlotType) {
            resValidation.errorMessage = "wrong ad slot type";
        }

        // An unset errorMessage means the ad passed validation.
        return resValidation;
    }

    /**
     * Method to determine whether the ad can be shown, according to the client targeting
     * @param ad to evaluate
     * @return true if the ad can be shown according to client targeting
     */
    protected boolean isClientTargetingValid(LineItem ad) {
        boolean clientTargetingValid = true;
        // Ads without client targeting always pass; otherwise the current local targeting
        // parameters are evaluated against the ad's rule.
        if (ad.hasClientTargeting()) {
            final Map<String, Object> mapLocalParams = new HashMap<String, Object>();
            mLocalTargeting.addToMap(mapLocalParams);

            // Is the client targeting fulfilled for this ad?
            clientTargetingValid = ad.getClientTargeting().evaluate(mapLocalParams);

        }
        return clientTargetingValid;
    }

    /**
     * Method to determine the impression id, giving priority to the ad if available one in the ad response.
     * @param   adResponse that gets the impression ID from the ad.
     * @param   localImpressionID in case the ad response doesn't return one
     * @return the final impressionID value, that will never be null.
     */
    protected String getImpressionId(final AdSlotResult adResponse, final String localImpressionID) {
        // Priority order: the ad's own impression id, then the response request id, then the
        // caller's id, then a fresh random UUID, so the result is never null.
        String impressionId = null;

        if (adResponse != null) {
            if (adResponse.ad != null) {
                impressionId = adResponse.ad.getImpressionId();
            }

            if (impressionId == null) {
                impressionId = adResponse.requestId;
            }
        }

        // Here we might have some local impression id.
        if (impressionId == null) {
            impressionId = localImpressionID;
        }

        // In the worst-case scenario we will generate some random ID to use.
        if (impressionId == null) {
            impressionId = UUID.randomUUID().toString();
        }

        return impressionId;
    }

    /**
     * Method to determine the unfulfilled bitmask, combining the server's bitmask with the local failure reasons.
     * @param   adResponse that gets the unfulfilled bitmask from the ad.
     * @return the final unfulfilled bitmask value.
     */
    protected String getUnfulfilledMask(final AdSlotResult adResponse) {
        AdEvent$UnfulfilledBitmask unfulfilledBitmask;

        // An empty server mask is treated the same as a missing response and starts from an empty
        // bitmask.
        if (adResponse != null && !TextUtils.isEmpty(adResponse.serverUnfulfilledBitmask)) {
            unfulfilledBitmask = new AdEvent$UnfulfilledBitmask(adResponse.serverUnfulfilledBitmask);
        } else {
            unfulfilledBitmask = new AdEvent$UnfulfilledBitmask();
        }

        // Now check if we have failed clientTargeting in any ad, and if so
        // let the server know that for reporting.
        if (mClientTargetingFailed) {
            unfulfilledBitmask.addCauseCode(28);
        }

        // Now check if the provider failed in any of the ads that were processed
        if (mProviderFailed) {
            unfulfilledBitmask.addCauseCode(29);
        }

        return unfulfilledBitmask.getBitmask();
    }

    /**
     * Method to get the ad of the response, or null.
     * @param adResponse to get the ad from
     * @return the ad, or null.
     */
    protected LineItem getAd(AdSlotResult adResponse) {
        return adResponse != null ? adResponse.ad : null;
    }
}
