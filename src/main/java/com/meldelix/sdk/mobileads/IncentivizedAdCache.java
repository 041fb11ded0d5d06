/*
 * Ad service that keeps rewarded-ad results per slot id, lets listeners subscribe per slot, and is
 * told when a slot's ad is displayed or dismissed.
 */
package com.meldelix.sdk.mobileads;

import java.util.List;

interface IncentivizedAdCache extends AdService {
    void registerAdSlots(List<String> adSlotIds, boolean update);
    void refreshIncentivizedAdSlots();
    void registerListener(String adSlotId, IncentivizedAdCacheListener listener);
    void removeListener(IncentivizedAdCacheListener listener);


    void onDisplayedIncentivizedAd(String adSlotId);
    void onDismissedIncentivizedAd(String adSlotId);
}
