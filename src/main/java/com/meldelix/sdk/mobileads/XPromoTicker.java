/*
 * Contract for a ticker ad unit: fetch up to a given number of line items, receive models through
 * a delegate, then report impressions and open, launch or redirect per model;
 * XPromoTickerController implements it.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoTickerModel;

public abstract interface XPromoTicker
{
  public abstract void destroy();

  public abstract void fetch(int maxLineItems);

  public abstract boolean isAppInstalled(XPromoTickerModel model);

  public abstract boolean isLoaded();

  public abstract void launch(XPromoTickerModel model);

  public abstract void open(XPromoTickerModel model);

  public abstract void redirect(XPromoTickerModel model);

  public abstract void reportImpression(XPromoTickerModel model);

  public abstract void reportUnfulfilled();

  public abstract void setDelegate(XPromoTickerDelegate delegate);
}
