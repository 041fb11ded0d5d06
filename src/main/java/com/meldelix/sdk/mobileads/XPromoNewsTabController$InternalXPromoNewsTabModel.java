/*
 * News tab model wrapping a single LineItem and holding its controller; it has no accessor for the
 * LineItem.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;
import com.meldelix.sdk.zap.model.LineItem;

class XPromoNewsTabController$InternalXPromoNewsTabModel extends XPromoNewsTabModel
{
  final XPromoNewsTabController outer;

  public XPromoNewsTabController$InternalXPromoNewsTabModel(XPromoNewsTabController controller, LineItem lineItem)
  {
    this.outer = controller;
    setAdModel(lineItem);
  }
}
