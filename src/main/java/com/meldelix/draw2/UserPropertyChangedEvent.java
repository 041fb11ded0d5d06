/*
 * Event naming the changed property, with the model handed to ModelEvent's constructor.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserPropertyVO;

/**
 * A property of the user properties model changed; property holds its new value.
 */
public class UserPropertyChangedEvent extends ModelEvent {

    public final SMUserPropertyVO property;

    public UserPropertyChangedEvent(Object model, SMUserPropertyVO property) {
        super(model);
        this.property = property;
    }
}
