/*
 * Event whose type asks for the property's stored value to be replaced. Its constructors delegate
 * unchanged to UserPropertyEvent.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserPropertyVO;

/**
 * Replaces the stored value of the property.
 */
public class UserPropertySetEvent extends UserPropertyEvent {

    public UserPropertySetEvent(Object source, SMUserPropertyVO property) {
        super(source, property);
    }

    public UserPropertySetEvent(Object source, SMUserPropertyVO property, String userId) {
        super(source, property, userId);
    }
}
