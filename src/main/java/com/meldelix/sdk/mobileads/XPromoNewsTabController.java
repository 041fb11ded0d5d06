/*
 * Implements XPromoNewsTab for a single ad. fetch() resets and loads unless a load is running, and
 * the delegate receives one model built from adResult.ad. Every action reads the current result
 * again, so with no result open(), launch(), redirect() and reportImpression() do nothing and
 * isAppInstalled() returns false.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.zap.config.ConfigHelper;
import com.meldelix.sdk.zap.model.AdSlotResult;

import java.util.Collections;

class XPromoNewsTabController extends BaseXPromoController
  implements XPromoNewsTab
{
  private XPromoNewsTabDelegate mDelegate;

  public XPromoNewsTabController(Activity activity, XPromoControllerParameters parameters)
  {
    super(activity, parameters);
  }

  public boolean isLoaded()
  {
    return getLoadState() == BaseXPromoController$LoadState.AD_READY;
  }

  public void fetch()
  {
    // A fetch during LOADING_AD is ignored.
    if (getLoadState() != BaseXPromoController$LoadState.LOADING_AD)
    {
      reset();
      loadAd();
    }
  }

  public void setDelegate(XPromoNewsTabDelegate delegate)
  {
    this.mDelegate = delegate;
  }

  void notifyDelegateLoadedAd()
  {
    AdSlotResult adResult = getAdResult();
    // With no delegate or no result nothing is sent.
    if ((this.mDelegate != null) && (adResult != null))
      this.mDelegate.onLoadedAd(new XPromoNewsTabController$InternalXPromoNewsTabModel(this, adResult.ad));
  }

  void notifyDelegateFailedToLoadAd()
  {
    if (this.mDelegate != null)
      this.mDelegate.onFailedToLoadAd(getAdSlotName());
  }

  public void reportImpression()
  {
    AdSlotResult adResult = getAdResult();
    if (adResult != null)
      getReportService().reportImpression(adResult.ad);
  }

  public boolean isAppInstalled()
  {
    AdSlotResult adResult = getAdResult();
    // Installed means the lookup for the ad's single launch URL returns a non-empty result.
    return (adResult != null) && (!ConfigHelper.getInstalledApplications(getActivityContext(), Collections.singleton(adResult.ad.getLaunchURL())).isEmpty());
  }

  public void launch()
  {
    AdSlotResult adResult = getAdResult();
    if (adResult != null)
    {
      String launchURL = adResult.ad.getLaunchURL();
      // A null or empty launch URL means no click report and no launch.
      if (!TextUtils.isEmpty(launchURL))
      {
        // The click is reported before the application is launched.
        getReportService().reportClick(adResult.ad, launchURL);
        launchApplication(launchURL);
      }
    }
  }

  public void redirect()
  {
    AdSlotResult adResult = getAdResult();
    if (adResult != null)
      openURL(adResult.ad.getRedirectURL());
  }

  public void open()
  {
    if (getAdResult() != null)
    {
      // Launches the installed app, otherwise falls back to the redirect URL.
      if (isAppInstalled())
        launch();
      else
        redirect();
    }
  }
}
