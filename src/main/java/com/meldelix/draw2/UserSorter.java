/*
 * Sorts the given list in place with UserSorterLastVisitComparator and returns that same list
 * object, not a copy.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Collections;
import java.util.List;

public class UserSorter {

    public static List<SMUserVO> sortByLastVisit( final List<SMUserVO> users ) {

        Collections.sort(users, new UserSorterLastVisitComparator());
        return users;
    }
}
