/*
 * Plain holder of a shop product type's uid, key and name.
 */
package com.meldelix.draw2.model.shop;

/**
 * A product type of the shop catalogue (tools, colours, currencies ...).
 */
public class SMShopTypeVO {

    public int uid;
    public String key;
    public String name;
}
