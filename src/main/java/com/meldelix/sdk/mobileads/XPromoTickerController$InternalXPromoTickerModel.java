/*
 * Ticker model that wraps one LineItem and keeps its controller; getInternalAdModel() returns that
 * LineItem for the controller's click and impression reports.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoTickerModel;
import com.meldelix.sdk.zap.model.LineItem;

class XPromoTickerController$InternalXPromoTickerModel extends XPromoTickerModel
{
  final XPromoTickerController outer;

  public XPromoTickerController$InternalXPromoTickerModel(XPromoTickerController controller, LineItem lineItem)
  {
    this.outer = controller;
    setAdModel(lineItem);
  }

  public LineItem getInternalAdModel()
  {
    return getAdModel();
  }
}
