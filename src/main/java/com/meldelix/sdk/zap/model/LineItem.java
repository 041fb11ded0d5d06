/*
 * Builds ad line items from a slot's JSON response and gives the rest of the SDK read access to
 * the parsed settings. getAdsWithRequestId makes one LineItem for each entry of the slot's
 * lineItems array. The constructor copies slot-wide settings into it. Static helpers then mark
 * reward eligibility from the first creative, attach watch-to-earn credit, reward and localization
 * data, and read the line item's own ids, targeting and first creative. The creative's
 * adSlotOverrides are applied last, and each one falls back to the value already held, so the
 * parse order decides which source wins.
 */
package com.meldelix.sdk.zap.model;

import com.meldelix.sdk.zap.expression.Expression;
import com.meldelix.sdk.zap.expression.ExpressionSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a lineItem and creatives supported by Zap Ad Network. This
 * class handles parsing the json received from the backend.
 */
public class LineItem {
    public static final String PROVIDER_OBRORIO = "obrorio";
    public static final String PROVIDER_MOPUB = "mopub";
    public static final String PROVIDER_MILLENNIAL = "millennial";

    /**
     * Rotation cap used when neither the slot JSON nor the caller gives one.
     */
    private static final int DEFAULT_ROTATION_CAP = 0;
    /**
     * Used only when the slot JSON has no toast duration; overrides fall back to the slot's value
     * instead.
     */
    private static final int DEFAULT_TOAST_DURATION = 5;

    private String mRequestId;
    private String mTargetGameName;
    private String mImpressionId;
    private String mProviderId;
    private String mSlotName;
    private String mRedirectURL;
    private String mLaunchUrl;
    private String mIncentivizedActivityId;
    private long mTargetGameId;

    /**
     * These initial values matter only when the constructor gets a null slot; otherwise the
     * constructor sets them, using -1 to mark an optional int that was not given.
     */
    private int mLineItemId;
    private int mHeight;
    private int mWidth;
    private int mDuration;
    private int mCreativeId;
    private int mRotationInterval = 0;
    private int mPrestitialLoadInterval;
    private int mRotationCap = DEFAULT_ROTATION_CAP;
    private int mCloseDelay;
    private int mLoadTimeout;
    private int mProviderTimeout;
    private int mToastDuration;
    private int mPrecacheTTL;

    private boolean mClickThroughEnabled;
    private boolean mCloseAdOnClickthrough;
    /**
     * Set from the first creative's incentivized flag; this flag or a watch2earn slot type makes
     * isIncentivized true.
     */
    private boolean mRewardCreative = false;
    /**
     * Runtime flag with no JSON source, set by onAttemptedLoad and cleared by resetAttemptedLoad.
     */
    private boolean mHasAttemptedLoad;
    private boolean mInternalFeaturesAccess;
    private boolean mIsSerializable;

    private Expression mClientTargeting;

    /**
     * Filled from the line item's first localizationMaps object; final, so it is never null, and a
     * key seen again overwrites the earlier value.
     */
    private final Map<String, String> mLineItemLocalizationMap = new HashMap<String, String>();

    private IncentivizedCredit mIncentivizedCredit;
    private IncentivizedReward mIncentivizedReward;

    /**
     * Built from mIncentivizedLocalizationJsonObject and stays null until a w2eLocalizationMaps
     * entry is parsed.
     */
    private Map<String, String> mIncentivizedLocalizationMap;

    /**
     * Raw first object of w2eLocalizationMaps; getWatchToEarnLocalizedValue reads keys straight
     * from it.
     */
    private JSONObject mIncentivizedLocalizationJsonObject;

    private AdCreativeType mCreativeType;
    private AdSlotType mType;

    /**
     * Only the first creative's contents and tracking URLs are stored here, and the getters return
     * these lists themselves.
     */
    private final ArrayList<AdContent> mAdContents = new ArrayList<AdContent>();
    private final ArrayList<String> mTrackingUrls = new ArrayList<String>();

    /**
     * Same string as W2ELocalizationMapJson.CONGRATS_MSG.
     */
    private static final String W2E_CONGRATS_MESSAGE_KEY = "congratsMsg";

    /**
     * A null slotJson leaves every field at its default. name, height and width are required:
     * getString and getInt throw JSONException when they are missing, which aborts
     * getAdsWithRequestId.
     */
    public LineItem(JSONObject slotJson, String requestId) throws JSONException {
        if (slotJson != null) {
            mRequestId = requestId;
            mSlotName = slotJson.getString(AdSlotJson.NAME);
            mHeight = slotJson.getInt(AdSlotJson.HEIGHT);
            mWidth = slotJson.getInt(AdSlotJson.WIDTH);
            mRotationInterval = slotJson.optInt(AdSlotJson.ROTATION_INTERVAL, -1);
            mPrestitialLoadInterval = slotJson.optInt(AdSlotJson.PRESTITIAL_LOAD_INTERVAL, -1);
            mRotationCap = slotJson.optInt(AdSlotJson.ROTATION_CAP, DEFAULT_ROTATION_CAP);
            mType = AdSlotType.getByKey(slotJson.optString(AdSlotJson.TYPE));
            mCloseDelay = slotJson.optInt(AdSlotJson.INTERSTITIAL_CLOSE_DELAY, -1);
            mLoadTimeout = slotJson.optInt(AdSlotJson.LOAD_TIMEOUT, -1);
            // Provider timeout, toast duration, click-through and precache TTL may come as a plain
            // value or as an array whose first object has a value field; the nested helpers accept
            // both forms.
            mProviderTimeout = optIntFromNestedValue(slotJson, AdSlotJson.PROVIDER_TIMEOUT, -1);
            mToastDuration = optIntFromNestedValue(slotJson, AdSlotJson.TOAST_DURATION, DEFAULT_TOAST_DURATION);
            // Passing the field itself as the default keeps it false when the key is absent, since
            // nothing has set it before this line.
            mClickThroughEnabled = optBooleanFromNestedValue(slotJson, AdSlotJson.CLICK_THROUGH_ENABLED, mClickThroughEnabled);
            mPrecacheTTL = optIntFromNestedValue(slotJson, AdSlotJson.PRECACHE_TTL, -1);
        }
    }

    /**
     * Parse the response from the service and create an arraylist of lineItems per the
     * response format.
     */
    public static List<LineItem> getAdsWithRequestId(JSONObject slotJson, String requestId) throws JSONException {
        // A slot without a lineItems array yields an empty list rather than an exception.
        List<LineItem> lineItems = new ArrayList<LineItem>();

        JSONArray lineItemsJson = slotJson.optJSONArray(AdSlotJson.LINE_ITEMS);
        if (lineItemsJson != null) {
            for (int i = 0; i < lineItemsJson.length(); i++) {
                // Every line item is built from the whole slot JSON, so slot-level settings are
                // copied into each item before its own data is layered on.
                LineItem li = new LineItem(slotJson, requestId);
                JSONObject lineItemJson = lineItemsJson.getJSONObject(i);

                // Order matters: mRewardCreative must be set before parseIncentivization checks
                // isIncentivized. parseLineItemAndCreatives runs last, so its overrides see all
                // earlier values and it can stamp the impression id on the credit that exists by
                // then.
                parseRewardEligibility(li, lineItemJson);
                parseIncentivization(li, slotJson);
                // Runs for every item, incentivized or not, so the slot's w2e localization is kept
                // even when no credit is built.
                parseLocalizationMap(li, slotJson);
                parseLineItemAndCreatives(li, lineItemJson);
                lineItems.add(li);
            }

        }
        return lineItems;
    }

    /**
     * Uses the first object of w2eLocalizationMaps; optJSONObject(0) gives null for an empty
     * array, and then earlier localization values stay as they are.
     */
    private static void parseLocalizationMap(LineItem li, JSONObject slotJson){
        if(slotJson.optJSONArray(AdSlotJson.W2E_LOCALIZATION_MAP) != null &&
                slotJson.optJSONArray(AdSlotJson.W2E_LOCALIZATION_MAP).optJSONObject(0) != null) {
            li.mIncentivizedLocalizationJsonObject = slotJson.optJSONArray(AdSlotJson.W2E_LOCALIZATION_MAP).optJSONObject(0);
            li.mIncentivizedLocalizationMap = li.createWatchToEarnLocalizationMap();
        }
    }

    /**
     * Only the first creative decides eligibility; a missing incentivized flag leaves
     * mRewardCreative false.
     */
    private static void parseRewardEligibility(LineItem li, JSONObject lineItemJson) throws JSONException {
        if(lineItemJson == null){
            throw new JSONException("line item json is null");
        }

        JSONArray creativesJson = lineItemJson.getJSONArray(LineItemJson.CREATIVES);
        if(creativesJson != null && creativesJson.length() > 0){
            li.mRewardCreative = creativesJson.getJSONObject(0).optBoolean("incentivized", false);
        }
    }

    /**
     * Builds the credit, activity id, reward and localization only when isIncentivized is true.
     * Any missing string key becomes an empty string through optString.
     */
    private static void parseIncentivization(LineItem li, JSONObject slotJson) throws JSONException {
        if(slotJson == null){
            throw new JSONException("json response is null");
        }

        if(li.isIncentivized()){
            JSONObject rewardJson, localizationJson;
            // The credit has no impression id yet; parseLineItemAndCreatives sets it after reading
            // impressionId.
            li.mIncentivizedCredit = new IncentivizedCredit(li.mSlotName, slotJson.optString(AdSlotJson.W2E_REWARD_CLAIM),
                    slotJson.optString(AdSlotJson.W2E_REWARD_CLAIM_SIGNATURE), slotJson.optString(AdSlotJson.W2E_PROVIDER_PAYLOAD),
                    slotJson.optString(AdSlotJson.W2E_PROVIDER_PAYLOAD_SIGNATURE));
            li.mIncentivizedActivityId = slotJson.optString(AdSlotJson.W2E_ACTIVITY_ID);

            // Only the first reward object is used.
            if (slotJson.optJSONArray(AdSlotJson.W2E_REWARD) != null &&
                    slotJson.optJSONArray(AdSlotJson.W2E_REWARD).getJSONObject(0) != null) {
                rewardJson = slotJson.optJSONArray(AdSlotJson.W2E_REWARD).getJSONObject(0);
                li.mIncentivizedReward = new IncentivizedReward(rewardJson.optString(IncentivizedRewardJson.TYPE),
                        rewardJson.optString(IncentivizedRewardJson.VALUE));
            }

            // Gives the same result as parseLocalizationMap, which getAdsWithRequestId calls right
            // after this.
            if (slotJson.optJSONArray(AdSlotJson.W2E_LOCALIZATION_MAP) != null &&
                    slotJson.getJSONArray(AdSlotJson.W2E_LOCALIZATION_MAP).getJSONObject(0) != null) {
                localizationJson = slotJson.getJSONArray(AdSlotJson.W2E_LOCALIZATION_MAP).getJSONObject(0);
                li.mIncentivizedLocalizationJsonObject = localizationJson;
                li.mIncentivizedLocalizationMap = li.createWatchToEarnLocalizationMap();
            }
        }
    }

    private static void parseLineItemAndCreatives(LineItem li, JSONObject lineItemJson) throws JSONException {
        // id and impressionId are required. A missing target game name becomes an empty string and
        // a missing target game id becomes 0. When clientTargeting is absent, null is passed to
        // ExpressionSerializer.fromJson.
        li.mLineItemId = lineItemJson.getInt(LineItemJson.ID);
        li.mImpressionId = lineItemJson.getString(LineItemJson.IMPRESSION_ID);
        li.mClientTargeting = ExpressionSerializer.fromJson(lineItemJson.optJSONObject(LineItemJson.CLIENT_TARGETING));
        li.mTargetGameName = lineItemJson.optString(LineItemJson.TARGET_GAME_NAME);
        li.mTargetGameId = lineItemJson.optLong(LineItemJson.TARGET_GAME_ID);

        // Copies each key of the first localizationMaps object into the line item map.
        if (lineItemJson.optJSONArray(LineItemJson.LOCALIZATION_MAP) != null &&
                lineItemJson.getJSONArray(LineItemJson.LOCALIZATION_MAP).getJSONObject(0) != null) {
            JSONObject localizationMap = lineItemJson.getJSONArray(LineItemJson.LOCALIZATION_MAP).getJSONObject(0);

            Iterator<String> keys = localizationMap.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = localizationMap.getString(key);
                li.mLineItemLocalizationMap.put(key, val);
            }
        }

        // creatives is read with getJSONArray, so a line item without it throws JSONException;
        // only index 0 is parsed.
        li.mIsSerializable = lineItemJson.optBoolean(LineItemJson.SERIALIZED, false);
        JSONArray creativesJson = lineItemJson.getJSONArray(LineItemJson.CREATIVES);
        if (creativesJson != null && creativesJson.length() > 0) {
            JSONObject creativeJson = creativesJson.getJSONObject(0);
            li.parseCreative(creativeJson);
            // Overrides run after the creative's attributes and the slot values, so an override
            // field replaces a value only when it is present.
            li.setOverridesIfPresent(creativeJson.optJSONObject("adSlotOverrides"));
        }

        // Runs after the overrides because setOverridesIfPresent may replace the credit with a new
        // object; this stamps the impression id on the credit that is kept.
        if (li.mIncentivizedCredit != null) {
            li.mIncentivizedCredit.setImpressionId(li.mImpressionId);
        }
    }

    /**
     * Reads the creative's attributes first, then its content list, then its tracking URLs; a null
     * creative throws.
     */
    private void parseCreative(JSONObject creativeJson) throws JSONException {
        if (creativeJson == null) {
            throw new JSONException("creative json is null");
        }

        holdAttributesFromCreative(creativeJson);
        holdContentUrls(creativeJson.optJSONArray(CreativeJson.CONTENTS));
        holdTrackingUrls(creativeJson.optJSONArray(CreativeJson.TRACKING_URLS));
    }

    /**
     * A missing contents array adds nothing; each entry must be an object, which AdContent parses.
     */
    private void holdContentUrls(JSONArray adContents) throws JSONException {
        if(adContents != null){
            int numberOfAdContents = adContents.length();
            for (int k = 0; k < numberOfAdContents; k++) {
                AdContent adContent = new AdContent(adContents.getJSONObject(k));
                mAdContents.add(adContent);
            }
        }
    }

    /**
     * Keeps the tracking URLs in array order; a missing array adds nothing.
     */
    private void holdTrackingUrls(JSONArray trackingUrls) throws JSONException {
        if(trackingUrls != null){
            int numberOfActionUrls = trackingUrls.length();
            for (int k = 0; k < numberOfActionUrls; k++) {
                String trackingUrl = trackingUrls.getString(k);
                mTrackingUrls.add(trackingUrl);
            }
        }
    }

    /**
     * id and type are required, and an unknown type string gives a null creative type. redirect is
     * null when absent, while providerId and launchUrl become empty strings.
     */
    private void holdAttributesFromCreative(JSONObject creativeJson) throws JSONException {
        mCreativeId = creativeJson.getInt(CreativeJson.ID);
        mCreativeType = AdCreativeType.getByKey(creativeJson.getString(CreativeJson.TYPE));
        mRedirectURL = creativeJson.optString(CreativeJson.REDIRECT, null);
        mDuration = creativeJson.optInt(CreativeJson.DURATION, -1);
        mProviderId = creativeJson.optString(CreativeJson.PROVIDER_ID);
        mInternalFeaturesAccess = creativeJson.optBoolean(CreativeJson.INTERNAL_FEATURES_ACCESS, false);
        mCloseAdOnClickthrough = creativeJson.optBoolean(CreativeJson.CLOSE_AD_ON_CLICKTHROUGH, false);
        mLaunchUrl = creativeJson.optString(CreativeJson.LAUNCH_URL);
    }

    /**
     * Replaces the slot type directly; isIncentivized reads mType, so this can turn
     * incentivization on or off without building any credit data.
     */
    @Deprecated
    public void setAdSlotType(AdSlotType type) {
        mType = type;
    }

    /**
     * Does nothing for a null argument. Each field takes the override value when present and
     * otherwise keeps its current value, read through the getters. Slot name, request id and
     * prestitial load interval are never overridden.
     */
    public void setOverridesIfPresent(JSONObject adSlotOverrides) {
        if (adSlotOverrides != null) {
            // For example, if the slot gave height 50 and the override is {"height": 90}, mHeight
            // becomes 90; without a height key it stays 50.
            mHeight = adSlotOverrides.optInt(AdSlotJson.HEIGHT, getHeight());
            mWidth = adSlotOverrides.optInt(AdSlotJson.WIDTH, getWidth());
            // Overrides read rotationIntervals and rotationCaps, the plural keys, while the
            // constructor reads the singular rotationInterval and rotationCap.
            mRotationInterval = optIntFromNestedValue(adSlotOverrides, AdSlotJson.ROTATION_INTERVALS, getRotationInterval());
            mRotationCap = optIntFromNestedValue(adSlotOverrides, AdSlotJson.ROTATION_CAPS, getRotationCap());
            // A missing override type keeps the current type, even when that is null. An unknown
            // override type sets mType to null.
            mType = AdSlotType.getByKey(adSlotOverrides.optString(AdSlotJson.TYPE, getAdSlotType() == null ? null : getAdSlotType().getKey()));
            mCloseDelay = adSlotOverrides.optInt(AdSlotJson.INTERSTITIAL_CLOSE_DELAY, getInterstitialCloseDelay());
            mLoadTimeout = adSlotOverrides.optInt(AdSlotJson.LOAD_TIMEOUT, getLoadTimeout());
            mProviderTimeout = optIntFromNestedValue(adSlotOverrides, AdSlotJson.PROVIDER_TIMEOUT, getProviderTimeout());
            mToastDuration = optIntFromNestedValue(adSlotOverrides, AdSlotJson.TOAST_DURATION, getToastDuration());
            mClickThroughEnabled = optBooleanFromNestedValue(adSlotOverrides, AdSlotJson.CLICK_THROUGH_ENABLED, isClickThroughEnabled());
            mPrecacheTTL = optIntFromNestedValue(adSlotOverrides, AdSlotJson.PRECACHE_TTL, getPrecacheTTL());
            // Replaces the w2e localization only when the override has a non-empty
            // w2eLocalizationMaps array.
            parseLocalizationMap(this, adSlotOverrides);
            // The override may have just made the item incentivized through its type. In that case
            // getIncentivizedCredit() can still be null, because no credit was built during
            // parseIncentivization, so an empty credit supplies the fallback values.
            if(isIncentivized()){
                if (mIncentivizedCredit == null) {
                    mIncentivizedCredit = new IncentivizedCredit(mSlotName, "", "", "", "");
                }
                // A new credit is built from the current slot name, and each field takes the
                // override or else the previous credit's value. For example, previous claim "a"
                // with an override giving only w2eRewardClaimSignature "s" yields claim "a" and
                // signature "s".
                mIncentivizedCredit = new IncentivizedCredit(mSlotName, adSlotOverrides.optString(AdSlotJson.W2E_REWARD_CLAIM, getIncentivizedCredit().getRewardClaim()),
                        adSlotOverrides.optString(AdSlotJson.W2E_REWARD_CLAIM_SIGNATURE,
                                getIncentivizedCredit().getRewardClaimSignature()),
                        adSlotOverrides.optString(AdSlotJson.W2E_PROVIDER_PAYLOAD, getIncentivizedCredit().getProviderPayload()),
                        adSlotOverrides.optString(AdSlotJson.W2E_PROVIDER_PAYLOAD_SIGNATURE,
                                getIncentivizedCredit().getProviderPayloadSignature()));
                // Keeps the earlier activity id when the override has none; that id is still null
                // if parseIncentivization skipped this item.
                mIncentivizedActivityId = adSlotOverrides.optString(AdSlotJson.W2E_ACTIVITY_ID, getW2EActivityId());
                // The reward is replaced only when the override has a first reward object;
                // otherwise the earlier reward stays, which may be null.
                if(adSlotOverrides.optJSONArray(AdSlotJson.W2E_REWARD) != null &&
                        adSlotOverrides.optJSONArray(AdSlotJson.W2E_REWARD).optJSONObject(0) != null) {
                    JSONObject rewardJson = adSlotOverrides.optJSONArray(AdSlotJson.W2E_REWARD).optJSONObject(0);
                    mIncentivizedReward = new IncentivizedReward(rewardJson.optString(IncentivizedRewardJson.TYPE), rewardJson.optString(IncentivizedRewardJson.VALUE));
                }
            }
        }
    }

    /**
     * Returns null when the array is missing or empty, or when its first entry is not an object.
     */
    private JSONObject getFirstTargetingObject(JSONObject slotJson, String key) {
        JSONArray array = slotJson.optJSONArray(key);
        return array == null || array.length() <= 0 ? null : array.optJSONObject(0);
    }

    /**
     * Example: {"providerTimeout": [{"value": 3000}]} gives 3000; {"providerTimeout": 2000} has no
     * array, so the plain optInt gives 2000; with neither form, the default comes back.
     */
    private int optIntFromNestedValue(JSONObject slotJson, String key, int defaultValue) {
        JSONObject targetingObject = getFirstTargetingObject(slotJson, key);
        return targetingObject != null && targetingObject.has(AdSlotJson.VALUE) ? targetingObject.optInt(AdSlotJson.VALUE,
                defaultValue) : slotJson.optInt(key, defaultValue);
    }

    /**
     * Same two-form lookup as optIntFromNestedValue, but for booleans.
     */
    private boolean optBooleanFromNestedValue(JSONObject slotJson, String key, boolean defaultValue) {
        JSONObject targetingObject = getFirstTargetingObject(slotJson, key);
        return targetingObject != null && targetingObject.has(AdSlotJson.VALUE) ? targetingObject.optBoolean(AdSlotJson.VALUE,
                defaultValue) : slotJson.optBoolean(key, defaultValue);
    }

    public String getLaunchURL(){
        return mLaunchUrl;
    }
    
    public Map<String, String> getLineItemLocalizationMap(){
        return mLineItemLocalizationMap;
    }

    public String getTargetGameName(){
        return mTargetGameName;
    }

    public long getTargetGameId() {
        return mTargetGameId;
    }

    public String getRequestId(){
        return mRequestId;
    }

    public String getAdSlotName() {
        return mSlotName;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getRotationInterval() {
        return mRotationInterval;
    }

    public int getRotationCap() {
        return mRotationCap;
    }

    public int getInterstitialCloseDelay() {
        return mCloseDelay;
    }

    public int getPrestitialLoadInterval() {
        return mPrestitialLoadInterval;
    }

    public int getLoadTimeout() {
        return mLoadTimeout;
    }

    public AdSlotType getAdSlotType() {
        return mType;
    }

    /**
     * Widens the int id to long.
     */
    public long getLineItemId() {
        return mLineItemId;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public long getCreativeId() {
        return mCreativeId;
    }

    public AdCreativeType getAdCreativeType() {
        return mCreativeType;
    }

    public String getRedirectURL() {
        return mRedirectURL;
    }

    /**
     * Get duration of this creative. If not specified -1 is returned.
     *
     * @return long
     */
    public long getDuration() {
        // -1 when the creative gave no duration; 0 when no creative was parsed at all.
        return (long)mDuration;
    }

    /**
     * Return a provider id if specified. This can be null!!!
     *
     * @return String
     */
    public String getProviderId() {
        // optString stores an empty string for a missing providerId, so an empty id is returned as
        // null here.
        return mProviderId != null && mProviderId.length() > 0 ? mProviderId : null;
    }
    /**
     * Returns provider timeout if specified. If not specified -1 is returned
     * @return int
     */

    public int getProviderTimeout() { return mProviderTimeout; }

    public int getPrecacheTTL(){
        return mPrecacheTTL;
    }

    /**
     * Returns contents associated with the creative.
     */
    public List<AdContent> getAdContents() {
        // Returns the internal list, so any change a caller makes shows in this item.
        return mAdContents;
    }

    public List<String> getTrackingUrls() {
        return mTrackingUrls;
    }

    public boolean hasAdContent() {
        return getAdContents() != null && getAdContents().size() > 0;
    }

    /**
     * Returns the first content of the creative, or null if there is none.
     */
    public AdContent getFirstAdContent() {
        return this.hasAdContent() ? this.getAdContents().get(0) : null;
    }

    public Expression getClientTargeting() {
        return mClientTargeting;
    }

    public boolean hasClientTargeting() {
        return getClientTargeting() != null;
    }

    public IncentivizedReward getIncentivizedReward(){
        return mIncentivizedReward;
    }

    /**
     * Null when no w2e localization was parsed or the key is absent; a non-string value comes back
     * in its string form through optString.
     */
    public String getWatchToEarnLocalizedValue (String key) {
        return mIncentivizedLocalizationJsonObject == null ?
                null :
                mIncentivizedLocalizationJsonObject.optString(key, null);
    }

    /**
     * Copies every key of the raw object, so the map mirrors the JSON; returns null when there is
     * no object, which leaves mIncentivizedLocalizationMap null.
     */
    private Map<String,String> createWatchToEarnLocalizationMap(){
        if(mIncentivizedLocalizationJsonObject == null){
            return null;
        }

        Map<String,String> w2eMap = new HashMap<String, String>();
        Iterator<String> iterator = mIncentivizedLocalizationJsonObject.keys();
        String key;
        while(iterator.hasNext()){
            key = iterator.next();
            w2eMap.put(key, this.getWatchToEarnLocalizedValue(key));
        }
        return w2eMap;
    }

    public Map<String, String>getWatchToEarnLocalizationMap(){
        return mIncentivizedLocalizationMap;
    }

    public JSONObject getWatchToEarnLocalizationMapJson(){
        return mIncentivizedLocalizationJsonObject;
    }

    public IncentivizedCredit getIncentivizedCredit(){
        return mIncentivizedCredit;
    }

    public String getW2EActivityId(){
        return mIncentivizedActivityId;
    }

    /**
     * Indicates whether ad is incentivized.
     *
     * @return boolean
     */
    public boolean isIncentivized() {
        // True when the first creative was flagged incentivized or the slot type is watch2earn.
        return mRewardCreative || mType == AdSlotType.Incentivized;
    }

    public int getToastDuration(){
        return mToastDuration;
    }

    /**
     * Lets callers avoid repeating a load until resetAttemptedLoad clears the flag.
     */
    public boolean hasAttemptedLoad(){
        return mHasAttemptedLoad;
    }

    public void onAttemptedLoad(){
        mHasAttemptedLoad = true;
    }

    public void resetAttemptedLoad(){
        mHasAttemptedLoad = false;
    }

    public boolean hasInternalFeaturesAccess() {
        return mInternalFeaturesAccess;
    }

    public boolean isClickThroughEnabled() {
        return mClickThroughEnabled;
    }

    public boolean shouldCloseOnClickthrough(){
        return mCloseAdOnClickthrough;
    }

    public boolean isSerializable(){
        return mIsSerializable;
    }

    public String getIncentivizedCongratsMsg(){
        // Reads the parsed w2e map, which is null until a w2eLocalizationMaps entry has been seen.
        return mIncentivizedLocalizationMap.get(W2E_CONGRATS_MESSAGE_KEY);
    }

    /**
     * Equality uses only creative id, creative type and slot name. Items with different line item
     * ids, impression ids or request ids compare equal if they show the same creative in the same
     * slot.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LineItem other = (LineItem) obj;
        if (mCreativeId != other.mCreativeId) {
            return false;
        }
        if (mCreativeType != other.mCreativeType) {
            return false;
        }
        if (mSlotName == null) {
            if (other.mSlotName != null) {
                return false;
            }
        } else if (!mSlotName.equals(other.mSlotName)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same three fields as equals, so equal items get equal hashes. Example: creative
     * id 7 with null type and null name gives 31*(31*(31+7)) = 36518.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mCreativeId;
        result = prime * result + ((mCreativeType == null) ? 0 : mCreativeType.hashCode());
        result = prime * result + ((mSlotName == null) ? 0 : mSlotName.hashCode());
        return result;
    }

    /**
     * Known Ad Creative types that the application can expect from the SDK.
     * Each of these types is represented by a creative and has separate render
     * handlings.
     */
    public enum AdCreativeType {
        Image("IMAGE"),
        Video("VIDEO"),
        Rich("RICH"),
        ThirdParty("THIRDPARTY"),
        Configuration("ZAC_CONFIGURATION"),
        OfferWall("OFFERWALL");

        private String mKey;

        private AdCreativeType(String key) {
            this.mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Exact, case-sensitive match on the key, returning null for unknown or null keys; for
         * example "VIDEO" gives Video but "video" gives null.
         */
        public static AdCreativeType getByKey(String key) {
            for (AdCreativeType t : AdCreativeType.values()) {
                if (t.getKey().equals(key)) {
                    return t;
                }
            }

            return null;
        }
    }

    /**
     * Keys for slot-level fields; setOverridesIfPresent reads the override object with the same
     * names.
     */
    public interface AdSlotJson {

        // main json keys
        String NAME = "name";
        String LINE_ITEMS = "lineItems";
        String HEIGHT = "height";
        String WIDTH = "width";
        String ROTATION_INTERVAL = "rotationInterval";
        String PRESTITIAL_LOAD_INTERVAL = "prestitialLoadInterval";
        String ROTATION_CAP = "rotationCap";
        String TYPE = "type";
        String INTERSTITIAL_CLOSE_DELAY = "interstitialCloseDelay";
        String LOAD_TIMEOUT = "loadTimeout";
        String PROVIDER_TIMEOUT = "providerTimeout";
        String TOAST_DURATION = "toastDuration";
        String W2E_PROVIDER_PAYLOAD = "w2eProviderPayload";
        String W2E_PROVIDER_PAYLOAD_SIGNATURE = "w2eProviderPayloadSignature";
        String W2E_ACTIVITY_ID = "w2eActivityId";
        String W2E_LOCALIZATION_MAP = "w2eLocalizationMaps";
        String W2E_REWARD = "w2eRewards";
        String W2E_REWARD_CLAIM = "w2eRewardClaim";
        String W2E_REWARD_CLAIM_SIGNATURE = "w2eRewardClaimSignature";
        String CLICK_THROUGH_ENABLED = "clickThroughEnabled";
        String PRECACHE_TTL = "precacheTTL";

        // child json keys
        String VALUE = "value";
        /**
         * Plural keys are read only by setOverridesIfPresent; the constructor uses the singular
         * ones.
         */
        String ROTATION_CAPS = "rotationCaps";
        String ROTATION_INTERVALS = "rotationIntervals";

    }

    /**
     * Known Ad Slot Types that the application can expect. This type should be
     * readily available in each AdSlot and LineItem representatives which are
     * supported by the SDK.
     */
    public enum AdSlotType {
        Banner("banner"),
        Incentivized("watch2earn"),
        Interstitial("interstitial"),
        Prestitial("prestitial"), /* note: not a typo */
        Configuration("zacConfiguration"),
        XPromoNewsTab("xnewstab"),
        XPromoTicker("xticker"),
        XPromoChiclet("xchiclets");

        private final String mKey;

        private AdSlotType(final String key) {
            this.mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Same exact-match lookup; the empty string that optString returns for a missing type
         * yields null.
         */
        public static AdSlotType getByKey(String key) {
            for (AdSlotType t : AdSlotType.values()) {
                if (t.getKey().equals(key)) {
                    return t;
                }
            }

            return null;
        }
    }

    /**
     * Keys inside one creative; AD_SLOT_OVERRIDES and INCENTIVIZED match the strings the parser
     * writes out literally.
     */
    interface CreativeJson {

        String ID = "id";
        String TYPE = "type";
        String REDIRECT = "redirect";
        String DURATION = "duration";
        String PROVIDER_ID = "providerId";
        String CONTENTS = "contents";
        String TRACKING_URLS = "trackingURLs";
        String INTERNAL_FEATURES_ACCESS = "internalFeaturesAccess";
        String AD_SLOT_OVERRIDES = "adSlotOverrides";
        String CLOSE_AD_ON_CLICKTHROUGH = "closeAdOnClickthrough";
        String LAUNCH_URL = "launchUrl";
        String INCENTIVIZED = "incentivized";

    }

    /**
     * Keys inside the first w2eRewards object.
     */
    interface IncentivizedRewardJson {
        String TYPE = "type";
        String VALUE = "value";
    }

    /**
     * Keys of one entry in the lineItems array.
     */
    interface LineItemJson {

        String ID = "id";
        String IMPRESSION_ID = "impressionId";
        String CLIENT_TARGETING = "clientTargeting";
        String LOCALIZATION_MAP = "localizationMaps";
        String CREATIVES = "creatives";
        String SERIALIZED = "serialized";
        String TARGET_GAME_NAME = "targetGameName";
        String TARGET_GAME_ID = "targetGameId";

    }

    /**
     * Keys expected in the w2e localization object; CONGRATS_MSG is the key
     * getIncentivizedCongratsMsg looks up.
     */
    public interface W2ELocalizationMapJson {

        // W2E JSON keys specific for the localized map received from w2eLocalizationMaps
        String CONGRATS_MSG = "congratsMsg";
        String CONFIRM_DISMISS_MSG = "confirmDismissMessage";
        String CONFIRM_DISMISS_RESUME_BUTTON = "confirmDismissResumeButton";
        String CONFIRM_DISMISS_STOP_BUTTON = "confirmDismissStopButton";

    }
}
