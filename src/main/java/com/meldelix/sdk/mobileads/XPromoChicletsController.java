package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.XPromoChicletModel;
import com.meldelix.sdk.zap.config.ConfigHelper;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chiclet controller: every line item in the result becomes its own model for the delegate.
 */
class XPromoChicletsController extends BaseXPromoController
  implements XPromoChiclets
{
  private static final String MAX_LINE_ITEMS = "max";
  private XPromoChicletsDelegate mDelegate;
  private XPromoControllerParameters mParameters;

  public XPromoChicletsController(Activity paramActivity, XPromoControllerParameters paramXPromoControllerParameters)
  {
    super(paramActivity, paramXPromoControllerParameters);
    this.mParameters = paramXPromoControllerParameters;
  }

  public boolean isLoaded()
  {
    return getLoadState() == BaseXPromoController$LoadState.AD_READY;
  }

  public void fetch(int maxLineItems)
  {
    // A fetch while one is loading is ignored, not queued.
    if (getLoadState() != BaseXPromoController$LoadState.LOADING_AD)
    {
      reset();
      if (maxLineItems > 0)
        this.mParameters.mRemoteService.addGlobalContextParameter("max", new AdTargetingValue(maxLineItems));
      loadAd();
    }
  }

  public void setDelegate(XPromoChicletsDelegate paramXPromoChicletsDelegate)
  {
    this.mDelegate = paramXPromoChicletsDelegate;
  }

  public void launch(XPromoChicletModel paramXPromoChicletModel)
  {
    if (paramXPromoChicletModel != null)
    {
      String launchURL = paramXPromoChicletModel.getLaunchURL();
      if (!TextUtils.isEmpty(launchURL))
      {
        // The cast only works for models this controller built; other XPromoChicletModel instances
        // throw ClassCastException.
        LineItem lineItem = ((XPromoChicletsController$InternalXPromoChicletModel)paramXPromoChicletModel).getInternalAdModel();
        getReportService().reportClick(lineItem, launchURL);
        // The click is reported before the launch, so it is counted even if the launch fails.
        launchApplication(launchURL);
      }
    }
  }

  public void redirect(XPromoChicletModel paramXPromoChicletModel)
  {
    // No null check: a null model throws here.
    openURL(paramXPromoChicletModel.getRedirectURL());
  }

  public void open(XPromoChicletModel paramXPromoChicletModel)
  {
    // Uses the launch URL to test installation, then launches the app or falls back to the
    // redirect URL.
    if (isAppInstalled(paramXPromoChicletModel))
      launch(paramXPromoChicletModel);
    else
      redirect(paramXPromoChicletModel);
  }

  public void reportImpression(XPromoChicletModel paramXPromoChicletModel)
  {
    if (paramXPromoChicletModel != null)
    {
      LineItem lineItem = ((XPromoChicletsController$InternalXPromoChicletModel)paramXPromoChicletModel).getInternalAdModel();
      getReportService().reportImpression(lineItem);
    }
  }

  public boolean isAppInstalled(XPromoChicletModel paramXPromoChicletModel)
  {
    // A null model throws; installed means the launch URL matched at least one application.
    return !ConfigHelper.getInstalledApplications(getActivityContext(), Collections.singleton(paramXPromoChicletModel.getLaunchURL())).isEmpty();
  }

  void notifyDelegateLoadedAd()
  {
    AdSlotResult localAdSlotResult = getAdResult();
    if ((this.mDelegate != null) && (localAdSlotResult != null))
    {
      List<XPromoChicletModel> models = new ArrayList<>();
      // An empty result still reaches the delegate as an empty list.
      for (LineItem lineItem : localAdSlotResult.ads)
        models.add(new XPromoChicletsController$InternalXPromoChicletModel(this, lineItem));
      this.mDelegate.onLoadedAd(models);
    }
  }

  void notifyDelegateFailedToLoadAd()
  {
    if (this.mDelegate != null)
      this.mDelegate.onFailedToLoadAd(getAdSlotName());
  }
}
