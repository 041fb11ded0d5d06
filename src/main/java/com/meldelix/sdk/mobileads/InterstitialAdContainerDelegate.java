/*
 * Callbacks a container sends when it is created, shown, hidden or destroyed, and when the user
 * asks to close.
 */
package com.meldelix.sdk.mobileads;

interface InterstitialAdContainerDelegate
{
    void onAdContainerCreated(AdContainer adContainer);
    
    void onAdContainerDestroyed(AdContainer adContainer);
    
    void onAdContainerHidden(AdContainer adContainer);
    
    void onAdContainerVisible(AdContainer adContainer);
    
    void onUserRequestedClose(AdContainer adContainer);
}
