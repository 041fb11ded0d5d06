package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Comparator;

/** Compares two user records by last visit for sorting. */
class LastVisitComparator implements Comparator {

    final RecommendedUserListAdapter owner;

    LastVisitComparator(RecommendedUserListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Any element that is not an SMUserVO throws ClassCastException.
        return this.compareByLastVisit((SMUserVO) obj1, (SMUserVO) obj2);
    }

    /**
     * Compares two UserVO's by last visited.
     */
    public int compareByLastVisit(SMUserVO vo1, SMUserVO vo2) {
        // Flip the ordering so more recent timestamps come first
        long first = vo1.getLastVisitTimestamp();
        long second = vo2.getLastVisitTimestamp();
        // Explicit comparisons avoid the overflow that subtracting longs would risk; for example
        // 10 against 20 returns 1, so 20 sorts first.
        return second > first ? 1 : (second < first ? -1 : 0);
    }
}
