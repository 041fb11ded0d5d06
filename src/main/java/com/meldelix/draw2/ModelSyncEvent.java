/*
 * ModelEvent sent after a blob sync. fromStore tells a store result apart from a read.
 */
package com.meldelix.draw2;

/**
 * A blob-backed model finished a sync with the blob service: fromStore is false after a read
 * (create or read), true after a compare-and-store.
 */
public class ModelSyncEvent extends ModelEvent {

    public final boolean fromStore;

    public ModelSyncEvent(Object model, boolean fromStore) {
        super(model);
        this.fromStore = fromStore;
    }
}
