/*
 * Immutable pair of an email string and a status string, set once by the constructor; toString
 * renders both as name=value pairs, each followed by a comma.
 */
package com.meldelix.sdk.msc.api.services;

public class UserEmail {

	private final String mUserEmail;
	private final String mStatus;
	
	public UserEmail(String userEmail, String status) {
		mUserEmail = userEmail;
		mStatus = status;
	}
	
	public String getUserEmail() {
		return mUserEmail;
	}

	public String getStatus() {
		return mStatus;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("userEmail=").append(mUserEmail).append(',');
		sb.append("status=").append(mStatus).append(',');
		return sb.toString();
	}
}
