/*
 * Backend calls that report back through listeners: ad selection, event reporting, and setting and
 * getting user attributes, along with global context parameters and an ad engine URL override.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides an API to communicate with the backend
 */
interface AdRemoteService extends AdService {
    void selectAds(List<String> slotIds, String adProviderTag, AdTargetingParameters params, int maxLineItems, SelectAdsListener listener);
    /**
     * AdEventUploader calls this method and expects the listener to return the events, with a flag
     * that tells request errors apart from other failures.
     */
    void reportEvents(List<AdEvent> events, ReportEventsListener listener);

    void setReportService(AdReportService reportService);

    void addGlobalContextParameter(String key, AdTargetingValue value);
    void removeGlobalContextParameter(String key);
    void removeAllGlobalContextParameters();

    void setAdEngineUrlOverride(String url);

    void setAttributes(Map<String,Object> attrs, SetAttributesListener listener);
    void getAttributes(Set<String> keys, GetAttributesListener listener);
}
