/*
 * Bus event naming the user profile to write out again; it carries no sender.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

/**
 * A cached user profile changed and has to be persisted.
 */
public class ItemDirtyEvent {

    public final SMUserVO item;

    public ItemDirtyEvent(SMUserVO item) {
        this.item = item;
    }
}
