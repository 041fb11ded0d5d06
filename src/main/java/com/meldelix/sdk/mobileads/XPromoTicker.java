package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoTickerModel;

/**
 * Public API for a cross-promo ticker returning several ads per fetch.
 */
public abstract interface XPromoTicker
{
  public abstract void destroy();

  /**
   * A positive value caps the number of line items; otherwise no cap is sent.
   */
  public abstract void fetch(int paramInt);

  public abstract boolean isAppInstalled(XPromoTickerModel paramXPromoTickerModel);

  public abstract boolean isLoaded();

  /**
   * Expects models built by this unit's controller.
   */
  public abstract void launch(XPromoTickerModel paramXPromoTickerModel);

  public abstract void open(XPromoTickerModel paramXPromoTickerModel);

  public abstract void redirect(XPromoTickerModel paramXPromoTickerModel);

  public abstract void reportImpression(XPromoTickerModel paramXPromoTickerModel);

  public abstract void reportUnfulfilled();

  public abstract void setDelegate(XPromoTickerDelegate paramXPromoTickerDelegate);
}
