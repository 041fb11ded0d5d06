/*
 * Ad service contract for queuing incentivized credits: credits are added, read back as a list,
 * and reported once processed.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.IncentivizedCredit;

import java.util.List;

public interface IncentivizedCreditQueue extends AdService
{
    void addCredit(IncentivizedCredit incentivizedCredit);
    
    List<IncentivizedCredit> getCredits();
    
    void onCreditProcessed(IncentivizedCredit incentivizedCredit);
    
    @Override
    void setAdsDelegate(AdsDelegate adsDelegate);
}
