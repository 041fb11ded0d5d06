package com.meldelix.sdk.mobileads.model;

/**
 * Ticker view of a cross-promo line item; everything it shows comes from the wrapped LineItem.
 */
public class XPromoTickerModel extends BaseXPromoModel {
}
