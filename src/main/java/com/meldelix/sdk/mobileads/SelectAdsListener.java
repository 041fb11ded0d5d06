/*
 * Callback for a selectAds request, given the request's id along with the slot results.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdSlotResult;

import java.util.List;

/**
 * Receives the slot results of a selectAds request, one per slot the server answered for.
 */
interface SelectAdsListener {
    void onSelectAdsComplete(String requestId, List<AdSlotResult> adSlotResults);
}
