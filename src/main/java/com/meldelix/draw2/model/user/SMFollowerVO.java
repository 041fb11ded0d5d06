/*
 * Holds one follower's user id, used both as its persisted identity and as its only associated
 * user id.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMHasAssociatedUserIds;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

public class SMFollowerVO extends PersistentVO implements SMHasAssociatedUserIds {

	/**
	 * Gson maps this field to the JSON key userId.
	 */
	@SerializedName(value="userId")
	private String mUserId;
	
	public SMFollowerVO() {
		
	}
	
	public SMFollowerVO (String userId) {
		mUserId = userId;
	}

	@Override
	public Set<String> getAssociatedUserIds() {
		// Builds a fresh one-element set on each call; a null id yields a set holding null.
		HashSet<String> associatedSet = new HashSet<String>();
		associatedSet.add(mUserId);
		return associatedSet;
	}

	public String getUserId() {
		return mUserId;
	}

	@Override
	protected Object identifier() {
		return mUserId;
	}
}
