/*
 * Contract for a news tab ad unit holding one ad; unlike chiclets and ticker, actions take no
 * model and act on the current result.
 */
package com.meldelix.sdk.mobileads;

public abstract interface XPromoNewsTab
{
  public abstract void destroy();

  public abstract void fetch();

  public abstract boolean isAppInstalled();

  public abstract boolean isLoaded();

  public abstract void launch();

  public abstract void open();

  public abstract void redirect();

  public abstract void reportImpression();

  public abstract void reportUnfulfilled();

  public abstract void setDelegate(XPromoNewsTabDelegate delegate);
}
