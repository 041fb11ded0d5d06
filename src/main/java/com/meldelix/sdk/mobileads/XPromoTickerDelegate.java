/*
 * Callbacks from XPromoTickerController: a list of models after loading, or the slot name on
 * failure.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoTickerModel;

import java.util.List;

public abstract interface XPromoTickerDelegate
{
  public abstract void onFailedToLoadAd(String adSlotName);

  public abstract void onLoadedAd(List<XPromoTickerModel> models);
}
