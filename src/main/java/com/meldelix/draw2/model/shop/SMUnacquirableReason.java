package com.meldelix.draw2.model.shop;

/**
 * Why a product cannot be acquired: type 1 price not affordable, 2 quantity limit reached,
 * 3 locked by a product not owned, 5 economy not ready; with the values and key that tell the
 * user about it.
 */
public class SMUnacquirableReason {

    public static final int CANNOT_AFFORD = 1;

    public int type;
    public int currentValue;
    public int referenceValue;
    public String referenceKey;
}
