/*
 * Goods types consumable and durable; name() and toString() give these strings.
 */
package com.meldelix.api;

public enum TrackConstants$GoodsType {
    consumable,
    durable
}
