/*
 * Event of its own type with the same fields and constructors as UserPropertyEvent. Receivers tell
 * it apart from the other subclasses by its type.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserPropertyVO;

/**
 * Adds the value of the property to the stored one.
 */
public class UserPropertyUpdateEvent extends UserPropertyEvent {

    public UserPropertyUpdateEvent(Object source, SMUserPropertyVO property) {
        super(source, property);
    }

    public UserPropertyUpdateEvent(Object source, SMUserPropertyVO property, String userId) {
        super(source, property, userId);
    }
}
