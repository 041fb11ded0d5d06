/*
 * Holds one incentivized-ad credit and converts it to and from JSON. Both public string
 * constructors go through the private JSONObject constructor. That constructor reads every known
 * key with optString or optInt, so a missing key becomes null or 0 instead of throwing. toJson
 * writes the same keys back, including the mutable provider, impression id and notification count,
 * so a credit survives toJsonString followed by the string constructor.
 */
package com.meldelix.sdk.zap.model;

import android.text.TextUtils;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A credit earned by watching an incentivized ad. It is kept in the pending credit store, keyed by
 * its reward claim, until the host reports it processed, and it travels there as json.
 */
public class IncentivizedCredit {

    /**
     * Key names used by both the JSONObject constructor and toJson; renaming one changes the
     * stored format, and credits already saved would read back with that field null.
     */
    interface Json {
        String AD_SLOT_NAME = "adSlotName";
        String REWARD_CLAIM = "rewardClaim";
        String REWARD_CLAIM_SIGNATURE = "rewardClaimSignature";
        String PROVIDER = "provider";
        String PROVIDER_PAYLOAD = "providerPayload";
        String PROVIDER_PAYLOAD_SIGNATURE = "providerPayloadSignature";
        String IMPRESSION_ID = "impressionId";
        String NOTIFICATION_COUNT = "notificationCount";
    }

    private final String mAdSlotName;
    private final String mRewardClaim;
    private final String mRewardClaimSignature;
    /**
     * Not final because it is set from JSON or by updateProviderPayload; the five-argument
     * constructor leaves it null.
     */
    private String mProvider;
    private String mProviderPayload;
    private final String mProviderPayloadSignature;
    private String mImpressionId;
    /**
     * Starts at 0 and rises only through incrementNotificationCount; toJson stores it, so the
     * count survives a reload.
     */
    private int mNotificationCount;

    public IncentivizedCredit(String adSlotName, String rewardClaim, String rewardClaimSignature,
                              String providerPayload, String providerPayloadSignature) {
        mAdSlotName = adSlotName;
        mRewardClaim = rewardClaim;
        mRewardClaimSignature = rewardClaimSignature;
        mProviderPayload = providerPayload;
        mProviderPayloadSignature = providerPayloadSignature;
    }

    public IncentivizedCredit(String rewardClaim, String adSlotName, String impressionId) throws JSONException {
        // JSONObject.put with a null value removes the key, so a null argument just leaves that
        // field null; the signature fields are always null from this constructor, so
        // hasRequiredFields is false for such a credit.
        this(new JSONObject().put(Json.REWARD_CLAIM, rewardClaim).put(Json.AD_SLOT_NAME, adSlotName)
                .put(Json.IMPRESSION_ID, impressionId));
    }

    /**
     * Rebuilds a credit from the text written by toJsonString.
     */
    public IncentivizedCredit(String json) throws JSONException {
        // Throws JSONException only when the text is not a JSON object; missing keys do not throw.
        this(new JSONObject(json));
    }

    private IncentivizedCredit(JSONObject json) {
        // optString with a null fallback keeps absent keys null, so hasRequiredFields treats them
        // as missing.
        this(json.optString(Json.AD_SLOT_NAME, null), json.optString(Json.REWARD_CLAIM, null),
                json.optString(Json.REWARD_CLAIM_SIGNATURE, null), json.optString(Json.PROVIDER_PAYLOAD, null),
                json.optString(Json.PROVIDER_PAYLOAD_SIGNATURE, null));
        mProvider = json.optString(Json.PROVIDER, null);
        mImpressionId = json.optString(Json.IMPRESSION_ID, null);
        // optInt gives 0 when the key is absent or is not a number.
        mNotificationCount = json.optInt(Json.NOTIFICATION_COUNT);
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public String getRewardClaim() {
        return mRewardClaim;
    }

    public String getRewardClaimSignature() {
        return mRewardClaimSignature;
    }

    public String getProviderPayload() {
        return mProviderPayload;
    }

    public String getProviderPayloadSignature() {
        return mProviderPayloadSignature;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public void setImpressionId(String impressionId) {
        mImpressionId = impressionId;
    }

    public int getNotificationCount() {
        return mNotificationCount;
    }

    /**
     * Changes only this object; the stored copy sees the new count only after toJson is written
     * out again.
     */
    public void incrementNotificationCount() {
        mNotificationCount++;
    }

    /**
     * A provider that credits from inside its own creative hands over its own payload.
     */
    public void updateProviderPayload(String provider, String payload) {
        mProvider = provider;
        mProviderPayload = payload;
    }

    /**
     * A credit can be granted only with its slot and its signed reward claim.
     */
    public boolean hasRequiredFields() {
        // TextUtils.isEmpty treats null and "" alike; the provider payload, its signature and the
        // impression id are not checked.
        return !TextUtils.isEmpty(mAdSlotName) && !TextUtils.isEmpty(mRewardClaim) && !TextUtils.isEmpty(mRewardClaimSignature);
    }

    public JSONObject toJson() {
        JSONObjectBuilder builder = new JSONObjectBuilder();
        builder.put(Json.AD_SLOT_NAME, mAdSlotName);
        builder.put(Json.REWARD_CLAIM, mRewardClaim);
        builder.put(Json.REWARD_CLAIM_SIGNATURE, mRewardClaimSignature);
        builder.put(Json.PROVIDER, mProvider);
        builder.put(Json.PROVIDER_PAYLOAD, mProviderPayload);
        builder.put(Json.PROVIDER_PAYLOAD_SIGNATURE, mProviderPayloadSignature);
        builder.put(Json.IMPRESSION_ID, mImpressionId);
        // The count is passed even when it is 0.
        builder.put(Json.NOTIFICATION_COUNT, mNotificationCount);
        return builder.getJSONObject();
    }

    public String toJsonString() {
        return toJson().toString();
    }
}
