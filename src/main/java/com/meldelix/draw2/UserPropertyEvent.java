/*
 * Base event carrying a sender, a property and an optional target user. The subclasses differ only
 * in type, which tells the receiver how to apply the value.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserPropertyVO;

/**
 * Asks the properties model of a user (the current user when userId is null) to add the value of
 * a property to the stored one. Subclasses tell how the value applies.
 */
public class UserPropertyEvent {

    public final Object source;
    public final SMUserPropertyVO property;
    public final String userId;

    public UserPropertyEvent(Object source, SMUserPropertyVO property) {
        this(source, property, null);
    }

    public UserPropertyEvent(Object source, SMUserPropertyVO property, String userId) {
        this.source = source;
        this.property = property;
        this.userId = userId;
    }
}
