/*
 * Callbacks from XPromoChicletsController: a list of models after loading, or the slot name on
 * failure.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoChicletModel;

import java.util.List;

public abstract interface XPromoChicletsDelegate
{
  public abstract void onFailedToLoadAd(String adSlotName);

  public abstract void onLoadedAd(List<XPromoChicletModel> models);
}
