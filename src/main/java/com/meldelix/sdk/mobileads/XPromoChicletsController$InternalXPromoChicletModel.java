/*
 * Chiclet model that wraps one LineItem and keeps its controller; getInternalAdModel() hands the
 * LineItem back to the controller for click and impression reports.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoChicletModel;
import com.meldelix.sdk.zap.model.LineItem;

class XPromoChicletsController$InternalXPromoChicletModel extends XPromoChicletModel
{
  final XPromoChicletsController outer;

  public XPromoChicletsController$InternalXPromoChicletModel(XPromoChicletsController controller, LineItem lineItem)
  {
    this.outer = controller;
    setAdModel(lineItem);
  }

  public LineItem getInternalAdModel()
  {
    return getAdModel();
  }
}
