/*
 * Base bus event that keeps the sending model.
 */
package com.meldelix.draw2;

/**
 * Bus event sent by a model; model is the sender.
 */
public class ModelEvent {

    public final Object model;

    public ModelEvent(Object model) {
        this.model = model;
    }
}
