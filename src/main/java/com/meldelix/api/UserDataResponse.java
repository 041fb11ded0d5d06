package com.meldelix.api;

/**
 * This class is used to encapsulate user data response.
 */
public class UserDataResponse {
	/**
	 * Separate from userData below; this one is what the getter, setter and toString use.
	 */
	public UserData mUserData;

	
	final UserData userData;
	
	/**
	 * UserData stays null until it is set using the setter method.
	 */
	public UserDataResponse(UserData userData) {
		this.userData = userData;
		this.mUserData = null;
	}

	/**
	 * Used to set the UserData.
	 * 
	 * @param mUserData
	 */
	public void setUserEmail(UserData mUserData) {
		// Despite the name, this replaces the whole UserData held in mUserData.
		this.mUserData = mUserData;
	}

	/**
	 * Used to get the UserData.
	 * 
	 * @return the UserData
	 */
	public UserData getUserData() {
		return mUserData;
	}

	/**
	 * Overrides the default toString and returns the UserData's string.
	 * 
	 * @return the string output.
	 */
	@Override
	public String toString() {

		// Gives "null" until a UserData has been set, since the constructor leaves it null.
		return String.valueOf(mUserData);
	}

}
