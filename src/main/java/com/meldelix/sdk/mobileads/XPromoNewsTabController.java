package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.zap.config.ConfigHelper;
import com.meldelix.sdk.zap.model.AdSlotResult;

import java.util.Collections;

/**
 * News tab controller: works on the single ad of the current result, so its methods take no model.
 */
class XPromoNewsTabController extends BaseXPromoController
  implements XPromoNewsTab
{
  private XPromoNewsTabDelegate mDelegate;

  public XPromoNewsTabController(Activity paramActivity, XPromoControllerParameters paramXPromoControllerParameters)
  {
    super(paramActivity, paramXPromoControllerParameters);
  }

  public boolean isLoaded()
  {
    return getLoadState() == BaseXPromoController$LoadState.AD_READY;
  }

  public void fetch()
  {
    // A fetch while one is loading is ignored.
    if (getLoadState() != BaseXPromoController$LoadState.LOADING_AD)
    {
      reset();
      loadAd();
    }
  }

  public void setDelegate(XPromoNewsTabDelegate paramXPromoNewsTabDelegate)
  {
    this.mDelegate = paramXPromoNewsTabDelegate;
  }

  void notifyDelegateLoadedAd()
  {
    AdSlotResult localAdSlotResult = getAdResult();
    if ((this.mDelegate != null) && (localAdSlotResult != null))
      this.mDelegate.onLoadedAd(new XPromoNewsTabController$InternalXPromoNewsTabModel(this, localAdSlotResult.ad));
  }

  void notifyDelegateFailedToLoadAd()
  {
    if (this.mDelegate != null)
      this.mDelegate.onFailedToLoadAd(getAdSlotName());
  }

  public void reportImpression()
  {
    AdSlotResult localAdSlotResult = getAdResult();
    // Does nothing if nothing has loaded.
    if (localAdSlotResult != null)
      getReportService().reportImpression(localAdSlotResult.ad);
  }

  public boolean isAppInstalled()
  {
    AdSlotResult localAdSlotResult = getAdResult();
    // False when no result exists, so open() falls through to redirect.
    return (localAdSlotResult != null) && (!ConfigHelper.getInstalledApplications(getActivityContext(), Collections.singleton(localAdSlotResult.ad.getLaunchURL())).isEmpty());
  }

  public void launch()
  {
    AdSlotResult localAdSlotResult = getAdResult();
    if (localAdSlotResult != null)
    {
      String launchURL = localAdSlotResult.ad.getLaunchURL();
      // An empty launch URL neither reports a click nor launches.
      if (!TextUtils.isEmpty(launchURL))
      {
        getReportService().reportClick(localAdSlotResult.ad, launchURL);
        launchApplication(launchURL);
      }
    }
  }

  public void redirect()
  {
    AdSlotResult localAdSlotResult = getAdResult();
    if (localAdSlotResult != null)
      openURL(localAdSlotResult.ad.getRedirectURL());
  }

  public void open()
  {
    // With no loaded result, open() does nothing.
    if (getAdResult() != null)
    {
      if (isAppInstalled())
        launch();
      else
        redirect();
    }
  }
}
