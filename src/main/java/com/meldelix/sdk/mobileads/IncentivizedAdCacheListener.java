/*
 * Receives a slot's new ad result whenever the cache changes it.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdSlotResult;

interface IncentivizedAdCacheListener {
    void onAdChanged(AdSlotResult adSlotResult);
}
