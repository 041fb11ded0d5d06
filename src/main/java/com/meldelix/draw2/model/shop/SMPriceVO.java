/*
 * Amounts checked by canAffordPrice and subtracted from inventory by debitPrice.
 */
package com.meldelix.draw2.model.shop;

public class SMPriceVO extends SMAmountsVO {

    private static final long serialVersionUID = 7151190502850189443L;

    public SMPriceVO() {
        super();
    }

    public SMPriceVO(String key, int amount) {
        super(key, amount);
    }
}
