package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Comparator;

class FriendLastVisitComparator implements Comparator<Object> {
	final private FacebookManager parent;
	FriendLastVisitComparator(FacebookManager facebookManager) {
		parent = facebookManager;
	}

	@Override
	public int compare(Object left, Object right) {
		return compareByLastVisit((SMUserVO) left, (SMUserVO) right);
	}

	/**
	 * Sorts the most recent visit first. The timestamps are compared directly rather than
	 * subtracted.
	 */
	public int compareByLastVisit(SMUserVO lhs, SMUserVO rhs) {
		long l = lhs.getLastVisitTimestamp();
		long r = rhs.getLastVisitTimestamp();
		return r < l ? -1 : (r == l ? 0 : 1);
	}
}
