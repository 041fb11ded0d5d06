/*
 * Event whose type asks for the property's value to be added. Both constructors pass straight to
 * UserPropertyEvent, and the two-argument one leaves userId null.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserPropertyVO;

/**
 * Adds the value of the property to the stored one.
 */
public class UserPropertyIncrementEvent extends UserPropertyEvent {

    public UserPropertyIncrementEvent(Object source, SMUserPropertyVO property) {
        super(source, property);
    }

    public UserPropertyIncrementEvent(Object source, SMUserPropertyVO property, String userId) {
        super(source, property, userId);
    }
}
