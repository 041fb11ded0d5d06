/*
 * Bus event that carries the item whose quantity changed; ModelEvent keeps the sending model.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMInventoryItemVO;

/**
 * The quantity of an inventory item changed.
 */
public class InventoryItemQuantityChangedEvent extends ModelEvent {

    public final SMInventoryItemVO item;

    public InventoryItemQuantityChangedEvent(Object model, SMInventoryItemVO item) {
        super(model);
        this.item = item;
    }
}
