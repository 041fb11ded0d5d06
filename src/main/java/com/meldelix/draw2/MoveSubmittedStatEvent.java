/*
 * UserPropertyEvent for a statistic property. It optionally names the user the property belongs
 * to. Both constructors only forward to the superclass.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserPropertyVO;

/**
 * Replaces the stored value of a statistic property (counts, last move time).
 */
public class MoveSubmittedStatEvent extends UserPropertyEvent {

    public MoveSubmittedStatEvent(Object source, SMUserPropertyVO property) {
        super(source, property);
    }

    public MoveSubmittedStatEvent(Object source, SMUserPropertyVO property, String userId) {
        super(source, property, userId);
    }
}
