/*
 * Implements XPromoChiclets on BaseXPromoController for a multi-item result. fetch() resets and
 * loads unless a load is running. On success every LineItem of adResult.ads, in order, becomes an
 * internal model in one list for the delegate; on failure the delegate gets the slot name. Action
 * methods unwrap the LineItem from those models for reporting.
 */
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

class XPromoChicletsController extends BaseXPromoController
  implements XPromoChiclets
{
  private static final String MAX_LINE_ITEMS = "max";
  private XPromoChicletsDelegate mDelegate;
  private XPromoControllerParameters mParameters;

  public XPromoChicletsController(Activity activity, XPromoControllerParameters parameters)
  {
    super(activity, parameters);
    this.mParameters = parameters;
  }

  public boolean isLoaded()
  {
    return getLoadState() == BaseXPromoController$LoadState.AD_READY;
  }

  public void fetch(int maxLineItems)
  {
    // A fetch during LOADING_AD is ignored.
    if (getLoadState() != BaseXPromoController$LoadState.LOADING_AD)
    {
      reset();
      // fetch(5) sends the global context parameter "max" with value 5; a count of 0 or less adds
      // nothing.
      if (maxLineItems > 0)
        this.mParameters.mRemoteService.addGlobalContextParameter("max", new AdTargetingValue(maxLineItems));
      loadAd();
    }
  }

  public void setDelegate(XPromoChicletsDelegate delegate)
  {
    this.mDelegate = delegate;
  }

  public void launch(XPromoChicletModel model)
  {
    if (model != null)
    {
      String launchURL = model.getLaunchURL();
      // A null or empty launch URL means no click report and no launch.
      if (!TextUtils.isEmpty(launchURL))
      {
        // The model must come from notifyDelegateLoadedAd(); any other XPromoChicletModel makes
        // this cast throw ClassCastException.
        LineItem lineItem = ((XPromoChicletsController$InternalXPromoChicletModel)model).getInternalAdModel();
        getReportService().reportClick(lineItem, launchURL);
        launchApplication(launchURL);
      }
    }
  }

  public void redirect(XPromoChicletModel model)
  {
    openURL(model.getRedirectURL());
  }

  public void open(XPromoChicletModel model)
  {
    // Launches when the launch URL resolves to an installed application, otherwise opens the
    // redirect URL.
    if (isAppInstalled(model))
      launch(model);
    else
      redirect(model);
  }

  public void reportImpression(XPromoChicletModel model)
  {
    if (model != null)
    {
      LineItem lineItem = ((XPromoChicletsController$InternalXPromoChicletModel)model).getInternalAdModel();
      getReportService().reportImpression(lineItem);
    }
  }

  public boolean isAppInstalled(XPromoChicletModel model)
  {
    // Only this model's launch URL is looked up; a non-empty result counts as installed.
    return !ConfigHelper.getInstalledApplications(getActivityContext(), Collections.singleton(model.getLaunchURL())).isEmpty();
  }

  void notifyDelegateLoadedAd()
  {
    AdSlotResult adResult = getAdResult();
    // With no delegate or no result nothing is built or sent.
    if ((this.mDelegate != null) && (adResult != null))
    {
      List<XPromoChicletModel> models = new ArrayList<>();
      for (LineItem lineItem : adResult.ads)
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
