/*
 * Parses a selectAds response into a map from ad slot name to AdSlotResult. Slots with ads are
 * read first from "adSlots". Entries in "errors" are then merged in, updating an existing slot or
 * adding a new one, so one slot can carry both ads and an error backoff. Every entry is tagged
 * with the request id this result was created with.
 */
package com.meldelix.sdk.zap.adengine;

import android.util.Log;

import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.network.SimpleHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAdsResult extends AdEngineResult
{
    private final static String LOG_TAG = SelectAdsResult.class.getSimpleName();


    interface SelectAdsResultKey {
        static final String AdSlots = "adSlots";
        static final String AdSlotName = "name";

        static final String Errors = "errors";
        static final String ErrorAdSlotName = "adSlotName";
        static final String ErrorDescription = "description";
        static final String UnfulfilledCause = "unfulfilledCause";
        static final String ErrorBackoffSeconds = "backoffSeconds";
    }

    private final String   mRequestId;
    /**
     * Filled once at construction and never null; empty when the data is missing or not an object.
     */
    private final Map<String,AdSlotResult> mAds;

    // Mocking constructors
    public SelectAdsResult(JSONObject data, String requestId) {
        this(data, null, null, requestId);
    }

    public SelectAdsResult(String errorCode, String errorMessage, String requestId) {
        this(null, errorCode, errorMessage, requestId);
    }

    public SelectAdsResult(SimpleHttpResponse simpleResponse, String requestId){
        super(simpleResponse);
        this.mRequestId = requestId;
        this.mAds = SelectAdsResult.readAds(this.getData(), mRequestId);
    }

    protected SelectAdsResult(Object data, String errorCode, String errorMessage, String requestId) {
        super(data, errorCode, errorMessage);
        this.mRequestId = requestId;
        // Null data, as passed by the error-only constructor, casts without error and yields an
        // empty map.
        this.mAds = SelectAdsResult.readAds((JSONObject)data, mRequestId);
    }

    public Map<String,AdSlotResult> getAds(){
        return this.mAds;
    }

    public String getRequestId(){
        return this.mRequestId;
    }

    /**
     * Errors are read after ads so that the error fields land on slots already built from
     * "adSlots".
     */
    public static HashMap<String,AdSlotResult> readAds(Object adsData, String requestId){

        HashMap<String,AdSlotResult> ads = new HashMap<String,AdSlotResult>();

        if(adsData instanceof JSONObject){
            SelectAdsResult.readAds((JSONObject)adsData, requestId, ads);
            SelectAdsResult.readErrors((JSONObject)adsData, requestId, ads);
        }

        return ads;
    }

    protected static void readAds(JSONObject adsData, String requestId, Map<String,AdSlotResult> adsMap) {

        JSONArray adSlotResults = adsData.optJSONArray(SelectAdsResultKey.AdSlots);

        if(adSlotResults != null) {

            // A bad entry, such as a non-object or one with no name, is logged and skipped while
            // the rest are still parsed.
            for(int i = 0; i < adSlotResults.length(); i++) {

                try {

                    JSONObject singleAdSlot = adSlotResults.getJSONObject(i);

                    AdSlotResult adSlotResult = new AdSlotResult();
                    adSlotResult.ads = LineItem.getAdsWithRequestId(singleAdSlot, requestId);

                    // Report the first ad in the result to Mobile as the ad for this ad slot
                    if ( !adSlotResult.ads.isEmpty() ) {
                        // With one ad, ad and lastAd are the same item; with no ads both stay
                        // unset.
                        adSlotResult.ad = adSlotResult.ads.get(0);
                        adSlotResult.lastAd = adSlotResult.ads.get(adSlotResult.ads.size() - 1);
                    }

                    // A missing name throws here, so the slot is dropped even though its ads were
                    // parsed.
                    adSlotResult.adSlotName = singleAdSlot.getString(SelectAdsResultKey.AdSlotName);

                    // Zero marks no backoff for a slot that returned ads; a matching error entry
                    // overwrites it below.
                    adSlotResult.nextAvailabilityCheckTs = 0;
                    adSlotResult.requestId = requestId;

                    // If there are multiple ad slots with the same name, only set the last one returned by core
                    adsMap.put(adSlotResult.adSlotName, adSlotResult);
                } catch(JSONException ex) {
                    Log.e(LOG_TAG, "Exception parsing AdSlotResults for request " + requestId, ex);
                }
            }
        }
    }

    protected static void readErrors(JSONObject errorsData, String requestId, Map<String,AdSlotResult> adsMap) {

        JSONArray errorAdSlotResults = errorsData.optJSONArray(SelectAdsResultKey.Errors);

        if(errorAdSlotResults != null) {

            for(int j = 0; j < errorAdSlotResults.length(); j++) {

                try {

                    JSONObject singleErrorSlot = errorAdSlotResults.getJSONObject(j);

                    // A missing slot name throws and skips only this error entry.
                    String adSlotName = singleErrorSlot.getString(SelectAdsResultKey.ErrorAdSlotName);

                    AdSlotResult adSlotResult;
                    if (adsMap.containsKey(adSlotName)) {
                        adSlotResult = adsMap.get(adSlotName);
                    } else {
                        adSlotResult = new AdSlotResult();
                    }

                    // The backoff below is now plus backoffSeconds in milliseconds, e.g. 30 gives
                    // now + 30000; a missing key adds 0.
                    adSlotResult.requestId = requestId;
                    adSlotResult.adSlotName = adSlotName;

                    // Set ts compute
                    adSlotResult.nextAvailabilityCheckTs = System.currentTimeMillis() + (singleErrorSlot.optLong(SelectAdsResultKey.ErrorBackoffSeconds) * 1000);
                    // optString gives an empty string when the key is absent.
                    adSlotResult.errorMessage = singleErrorSlot.optString(SelectAdsResultKey.ErrorDescription);
                    adSlotResult.serverUnfulfilledBitmask = singleErrorSlot.optString(SelectAdsResultKey.UnfulfilledCause);

                    // Needed for new entries; for an existing entry it puts back the same object.
                    adsMap.put(adSlotResult.adSlotName, adSlotResult);
                } catch(JSONException ex) {
                    Log.e(LOG_TAG, "Exception parsing AdSlotResult errors for request " + requestId, ex);
                }
            }
        }
    }
}
