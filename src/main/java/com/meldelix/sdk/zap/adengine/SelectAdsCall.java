package com.meldelix.sdk.zap.adengine;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.zap.config.ConfigHelper;
import com.meldelix.sdk.zap.json.JSONObjectBuilder;
import com.meldelix.sdk.zap.model.IncentivizedCredit;
import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This call builds a selectAds request for one or more slots under a single request id. The id is
 * used to tag the returned line items.
 */
public class SelectAdsCall extends AdEngineMethodCall<SelectAdsResult>
{
    private static final String METHOD = "selectAds";

    public interface SelectAdsContextParameter {
        static final String MadConfigurationVersion = "madConfiguration.version";
        static final String RewardEnabled = "appClient.rewardEnabled";
        static final String UserAgent = "device.userAgent";
        static final String MaxWaterfallLineItems = "client.maxWaterfallLineItems";
        static final String Serialized = "serialized";
        static final String InstalledApps = "user.gamelist";
    }

    interface SelectAdsParameter {
        static final String RequestId = "requestId";
        static final String AdSlotNames = "adSlotNames";
        static final String IncentivizedGrantPending = "incentivized.grantPending";
    }

    private final JSONArray mSlotNames;
    private final String    mRequestId;

    public SelectAdsCall(Context applicationContext, String slotName, int timeoutms)
    {
        // When no request id is given, a random UUID is generated for it.
        this(applicationContext, slotName, UUID.randomUUID().toString(), timeoutms);
    }

    public SelectAdsCall(Context applicationContext, List<String> slotNames, int timeoutms)
    {
        this(applicationContext, slotNames, UUID.randomUUID().toString(), timeoutms);
    }

    public SelectAdsCall(Context applicationContext, String slotName, String requestId, int timeoutms)
    {
        super(applicationContext, METHOD, timeoutms);
        this.mSlotNames = new JSONArray();
        this.mSlotNames.put(slotName);
        this.mRequestId = requestId;
    }

    public SelectAdsCall(Context applicationContext, List<String> slotNames, String requestId, int timeoutms)
    {
        super(applicationContext, METHOD, timeoutms);
        this.mSlotNames = new JSONArray(slotNames);
        this.mRequestId = requestId;
    }

    public String getRequestId(){
        return this.mRequestId;
    }

    @Override
    protected JSONObject getContext() throws JSONException
    {
        JSONObject context = super.getContext();

        // The request id is sent in the context as well as being used to tag the parsed results.
        context.put("requestId", mRequestId);
        // When this is null, JSONObject.put removes the key, so the field is left out rather than
        // sent empty.
        context.put(SelectAdsParameter.IncentivizedGrantPending, this.getPendingCredits());

        if (ConfigHelper.isZAPCoreStandalone(this.mApplicationContext)) {
            // The installed-games list is sent only when the app runs the core standalone.
            context.put(SelectAdsContextParameter.InstalledApps, ConfigHelper.getXPromoInstalledGames(this.mApplicationContext));
        }

        return context;
    }

    @Override
    public JSONObject getParameters() throws JSONException {
        JSONObject parameters = super.getParameters();
        parameters.put(SelectAdsParameter.AdSlotNames, this.mSlotNames);
        return parameters;
    }

    @Override
    public SelectAdsResult createResult(SimpleHttpResponse response)
    {
        return new SelectAdsResult(response, this.mRequestId);
    }

    /**
     * This returns a map from slot name to an array of impression ids, covering only the pending
     * credits whose slot is in this request. It returns null when there are no such credits.
     */
    JSONObject getPendingCredits() {
        JSONObject pendingCredits;

        // Check if all the data is valid to pull pending credits for
        // Calling this check works because Incent calls pass in 1 ad, if this code gets generalized
        // caution needs to be paid to how many ads you send in so that a single ad doesn't consume
        // multiple credits.
        if ((mSlotNames == null) || (mSlotNames.length() == 0)) {
            pendingCredits = null;
        } else {
            // These will be shared across slots
            List<IncentivizedCredit> credits =
                    PendingCreditStorage
                            .getSharedStorage(mApplicationContext)
                            .getPendingCredits();

            // If there are server side credits, its method is to send them all up to core
            if ((credits != null) && (credits.size() != 0)) {
                JSONObjectBuilder builder = new JSONObjectBuilder();

                for (IncentivizedCredit credit : credits) {

                    // A credit with no slot name or no impression id cannot be matched to a slot,
                    // so it is skipped.
                    if (TextUtils.isEmpty(credit.getAdSlotName()) ||
                            TextUtils.isEmpty(credit.getImpressionId())) {
                        continue;
                    }

                    // Only add the credit if we're expecting it in this select ad call
                    boolean sendCredit = false;
                    for (int i = 0; i < mSlotNames.length(); i++) {
                        String name = mSlotNames.optString(i);
                        if (credit.getAdSlotName().equals(name)) {
                            sendCredit = true;
                            break;
                        }
                    }

                    // If not expecting in, don't add it so it doesn't accidentally get rewarded whole
                    if (!sendCredit) {
                        continue;
                    }

                    JSONArray impressions;
                    JSONObject obj = builder.getJSONObject();
                    if ( obj.has(credit.getAdSlotName()) ){
                        // Appending to the existing array groups several impressions for the same
                        // slot, for example {"slotA":["i1","i2"]}.
                        impressions = obj.optJSONArray(credit.getAdSlotName());
                    } else {
                        // This needs to be created for each ad slot or you run the risk of sending
                        // the same credit up to core more than once.
                        impressions = new JSONArray();
                        builder.put(credit.getAdSlotName(), impressions);
                    }

                    impressions.put(credit.getImpressionId());
                }

                // If every credit was filtered out, null is returned so the field is omitted
                // rather than sent as an empty object.
                if (builder.getJSONObject().length() > 0) {
                    pendingCredits = builder.getJSONObject();
                } else {
                    pendingCredits = null;
                }

            } else {
                pendingCredits = null;
            }
        }

        return pendingCredits;
    }
}
