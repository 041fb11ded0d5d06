/*
 * Bus event that carries the acquired item; ModelEvent keeps the model that sent it.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMInventoryItemVO;

/**
 * An inventory item was acquired.
 */
public class InventoryItemAcquiredEvent extends ModelEvent {

    public final SMInventoryItemVO item;

    public InventoryItemAcquiredEvent(Object model, SMInventoryItemVO item) {
        super(model);
        this.item = item;
    }
}
