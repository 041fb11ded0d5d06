/*
 * Contract for a chiclet ad unit: fetch up to a given number of line items, receive models through
 * a delegate, then report impressions and open, launch or redirect per model;
 * XPromoChicletsController implements it.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoChicletModel;

public abstract interface XPromoChiclets
{
  public abstract void destroy();

  public abstract void fetch(int maxLineItems);

  public abstract boolean isAppInstalled(XPromoChicletModel model);

  public abstract boolean isLoaded();

  public abstract void launch(XPromoChicletModel model);

  public abstract void open(XPromoChicletModel model);

  public abstract void redirect(XPromoChicletModel model);

  public abstract void reportImpression(XPromoChicletModel model);

  public abstract void reportUnfulfilled();

  public abstract void setDelegate(XPromoChicletsDelegate delegate);
}
