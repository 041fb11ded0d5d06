/*
 * Amounts added to the inventory by creditGrant; quest grants use a single unit.
 */
package com.meldelix.draw2.model.shop;

public class SMGrantVO extends SMAmountsVO {

    private static final long serialVersionUID = -2473231783016033012L;

    public SMGrantVO() {
        super();
    }

    public SMGrantVO(String key, int amount) {
        super(key, amount);
    }
}
