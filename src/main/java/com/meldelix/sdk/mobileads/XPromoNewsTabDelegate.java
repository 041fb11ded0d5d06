/*
 * Callbacks from XPromoNewsTabController: one model on load, the slot name on failure.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;

public abstract interface XPromoNewsTabDelegate
{
  public abstract void onFailedToLoadAd(String adSlotName);

  public abstract void onLoadedAd(XPromoNewsTabModel model);
}
