/*
 * Adds no behaviour to SMAmountsVO; both constructors defer to it, one empty and one taking a
 * single key and amount.
 */
package com.meldelix.draw2.model.shop;

/**
 * Amounts of currencies or items credited as a reward (quests, ads, products).
 */
public class SMRewardVO extends SMAmountsVO {

    private static final long serialVersionUID = 1L;

    public SMRewardVO() {
        super();
    }

    public SMRewardVO(String key, int amount) {
        super(key, amount);
    }
}
