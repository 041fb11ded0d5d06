/*
 * Mostly getters for settings shared by the ad services, plus beginUpdatingConfig,
 * shouldReportEvents and setters that give it the remote and report services.
 */
package com.meldelix.sdk.mobileads;

import java.util.List;

/**
 * Used by internal services to get access to settings
 */
public interface AdConfiguration extends AdService {
    String getRedirectorHost();

    String getConfigVersion();

    int getSelectAdsMaxLineItems();

    /**
     * AdEventUploader multiplies this by 1000 and uses the result as the delay in milliseconds
     * before the next upload pass, so the value is read as seconds.
     */
    long getEventRetryInterval();

    /**
     * AdEventUploader deletes an event after a request error once its incremented attempt count is
     * at least this value.
     */
    int getEventRetryLimit();

    int getProviderTimeout();

    int getUserAttributesSyncInterval();

    String getSelectAdsOutputFormat();

    List<Long> getXPromoInstalledGames();

    long getIncentivizedCreditRetryInterval();

    int getIncentivizedCreditRetryLimit();

    int getMRAIDGetContactsPageSize();

    int getDefaultInterstitialAdFrequency();

    int getDefaultInterstitialCloseDelaySeconds();

    int getDefaultPrestitialLoadIntervalSeconds();

    int getClientSideStorageValueExpiration();

    int getDefaultIncentivizedPollingInterval();

    int getDefaultIncentivizedTimeoutSeconds();

    int getDefaultInterstitialTimeoutSeconds();

    long getDefaultBannerTimeoutSeconds();

    int getDefaultBannerRotationInterval();

    long getDefaultBannerExpirySeconds();

    long getDefaultBannerLoadDelaySeconds();

    int getMaxBannerLineItems();

    int getMaxInterstitialLineItems();

    void beginUpdatingConfig();

    boolean shouldReportEvents();

    void setRemoteService(AdRemoteService adSvc);

    void setReportService(AdReportService adSvc);

    int getPrecacheTTL();
}
