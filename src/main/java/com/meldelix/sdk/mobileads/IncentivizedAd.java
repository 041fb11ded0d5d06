/*
 * Public handle an app uses to check, show and describe a rewarded ad, and to report whether its
 * offer was shown.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.IncentivizedReward;

public interface IncentivizedAd {

    public boolean isAvailable();

    public void setDelegate(IncentivizedAdDelegate delegate);

    public void setFacebookDelegate(FacebookDelegate delegate);

    public void show();

    public boolean isOfferWall();

    public IncentivizedReward getReward();

    public void offerShown();

    public void offerNotShown();
    
    public String getOfferText();

    public String getOfferSubText();

    public String getOfferImageURL();

    void destroy();

}
