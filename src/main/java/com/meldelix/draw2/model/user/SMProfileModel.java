/*
 * Resolves a user's cached record and properties by id on demand, and carries a new-signup flag.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.app.SomethingApplication;

public class SMProfileModel {
	protected String mUserId;
	/**
	 * Taken at construction, so the data manager must be ready before any instance exists.
	 */
	protected final SMUserCacheModel mUserCache = SomethingApplication.getDataManager().getUserCacheModel();
	private boolean mIsNewSignup;
	
	public SMProfileModel() { }
	
	public SMProfileModel (String userId) {
		this();
		mUserId = userId;
	}

	public void setIsNewSignup (boolean isNewSignup) {
		mIsNewSignup = isNewSignup;
	}
	
	public boolean getIsNewSignup () {
		return mIsNewSignup;
	}
	
	/**
	 * Returns userId. 
	 */
	public String getUserId() {
		return mUserId;
	}
	
	public SMUserVO getUser() {
		// Looked up on each call, so the result tracks the cache's current state.
		return mUserCache.getCachedUser(mUserId);
	}
	
	public SMUserPropertiesModel getProperties() {
		return SomethingApplication.getDataManager().getUserPropertiesModel(mUserId);
	}
}
