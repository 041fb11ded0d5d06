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
	 * Sorts the most recent visit first. The long difference is cast to int, which can overflow
	 * for gaps over about 24.8 days in milliseconds.
	 */
	public int compareByLastVisit(SMUserVO lhs, SMUserVO rhs) {
		return (int) (rhs.getLastVisitTimestamp() - lhs.getLastVisitTimestamp());
	}
}
