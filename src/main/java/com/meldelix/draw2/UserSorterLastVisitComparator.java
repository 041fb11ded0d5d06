/*
 * Orders users by last visit, newest first.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Comparator;

/**
 * Raw Comparator. A list element that is not an SMUserVO throws ClassCastException during the
 * sort.
 */
final class UserSorterLastVisitComparator implements Comparator {

    @Override
    public int compare( final Object a, final Object b ) {

        return compareLastVisit((SMUserVO) a, (SMUserVO) b);
    }

    /**
     * Long.compareTo avoids the overflow that subtracting timestamps could hit. For example, a=100
     * and b=200 give 1, so a sorts after b, and equal times give 0.
     */
    public int compareLastVisit( final SMUserVO a, final SMUserVO b ) {

        // The arguments are swapped, so the most recent visit comes first (descending order).
        return Long.valueOf(b.getLastVisitTimestamp()).compareTo(a.getLastVisitTimestamp());
    }
};
