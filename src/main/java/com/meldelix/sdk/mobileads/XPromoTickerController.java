/*
 * Implements XPromoTicker on BaseXPromoController for a multi-item result. fetch() resets and
 * loads unless a load is running. On success each LineItem of adResult.ads, in order, is wrapped
 * in an internal model and the whole list goes to the delegate; on failure the delegate gets the
 * slot name. Action methods unwrap the LineItem for reporting.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.XPromoTickerModel;
import com.meldelix.sdk.zap.config.ConfigHelper;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.LineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class XPromoTickerController extends BaseXPromoController
  implements XPromoTicker
{
  private static final String MAX_LINE_ITEMS = "max";
  private XPromoTickerDelegate mDelegate;
  private XPromoControllerParameters mParameters;

  public XPromoTickerController(Activity activity, XPromoControllerParameters parameters)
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
    // Ignores a fetch while state is LOADING_AD.
    if (getLoadState() != BaseXPromoController$LoadState.LOADING_AD)
    {
      reset();
      // fetch(3) sends the global context parameter "max" with value 3; a count of 0 or less adds
      // nothing.
      if (maxLineItems > 0)
        this.mParameters.mRemoteService.addGlobalContextParameter("max", new AdTargetingValue(maxLineItems));
      loadAd();
    }
  }

  public void setDelegate(XPromoTickerDelegate delegate)
  {
    this.mDelegate = delegate;
  }

  public void launch(XPromoTickerModel model)
  {
    if (model != null)
    {
      String launchURL = model.getLaunchURL();
      // A null or empty launch URL skips both the click report and the launch.
      if (!TextUtils.isEmpty(launchURL))
      {
        // The model must be one built in notifyDelegateLoadedAd(); any other XPromoTickerModel
        // makes this cast throw ClassCastException.
        LineItem lineItem = ((XPromoTickerController$InternalXPromoTickerModel)model).getInternalAdModel();
        getReportService().reportClick(lineItem, launchURL);
        launchApplication(launchURL);
      }
    }
  }

  public void redirect(XPromoTickerModel model)
  {
    openURL(model.getRedirectURL());
  }

  public void open(XPromoTickerModel model)
  {
    // Launches when the launch URL resolves to an installed application, otherwise opens the
    // redirect URL.
    if (isAppInstalled(model))
      launch(model);
    else
      redirect(model);
  }

  public void reportImpression(XPromoTickerModel model)
  {
    if (model != null)
    {
      LineItem lineItem = ((XPromoTickerController$InternalXPromoTickerModel)model).getInternalAdModel();
      getReportService().reportImpression(lineItem);
    }
  }

  public boolean isAppInstalled(XPromoTickerModel model)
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
      List<XPromoTickerModel> models = new ArrayList<>();
      for (LineItem lineItem : adResult.ads)
        models.add(new XPromoTickerController$InternalXPromoTickerModel(this, lineItem));
      this.mDelegate.onLoadedAd(models);
    }
  }

  void notifyDelegateFailedToLoadAd()
  {
    if (this.mDelegate != null)
      this.mDelegate.onFailedToLoadAd(getAdSlotName());
  }
}
