package com.meldelix.draw2.model;

import java.util.Set;

/**
 * Most of the items in Draw :D have an associated user id.  Usually this
 * is the creator of the item in some way.  Sometimes there are multiple
 * associated user ids because comments, likes, answers, etc from multiple
 * users can be associated with one item.
 *
 * Items that implement this interface return the set of associated user
 * ids (if any).
 *
 */
public interface SMHasAssociatedUserIds {

    /**
     * @return the list of associated user ids (may be empty)
     */
    Set<String> getAssociatedUserIds();
}
