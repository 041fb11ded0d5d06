package com.meldelix.api;

/**
 * 
 * UserDataInfo encapsulates the information of a user's info response.
 * 
 */

public class UserDataInfo {
	// Meldelix ID
	private final String mZid;

	// User's first name
	private final String mFirstName;

	// User's last name
	private final String mLastName;

	// User's level
	private final String mLevel;

	// User's image url
	private final String mPictureUrl;

	// User's type
	private final String mUserType;

	// User's gender
	private final String mGender;

	// User's city
	private final String mCity;

	// User's country
	private final String mCountry;

	// User's first date
	private final String mFirstDate;

	// User's last date
	private final String mLastDate;

	// User's uid
	private final String mUserUid;

	// data version
	private final String mVersion;

	// User's email
	private final String mEmail;
	
	/**
	 * Stored but never read by any method in this class.
	 */
	final UserData userData;

	/**
	 * User's data details.
	 * 
	 * @param userData
	 * @param zid
	 * @param firstName
	 * @param lastName
	 * @param level
	 * @param playType
	 * @param gender
	 * @param firstDate
	 * @param lastDate
	 * @param pictureUrl
	 * @param city
	 * @param country
	 * @param userUid
	 * @param version
	 * @param email
	 */
	public UserDataInfo(UserData userData, final String zid, final String firstName,
			final String lastName, final String level, final String playType, 
			final String gender,final String firstDate, final String lastDate,
			final String pictureUrl, final String city, final String country, 
			final String userUid, final String version, final String email) {

		this.userData = userData;
		mZid = zid;
		mFirstName = firstName;
		mLastName = lastName;
		mLevel = level;
		mUserType = playType;
		mGender = gender;
		mFirstDate = firstDate;
		mLastDate = lastDate;
		mPictureUrl = pictureUrl;
		mCity = city;
		mCountry = country;
		mUserUid = userUid;
		mVersion = version;
		mEmail = email;
	}

	/**
	 * Overrides the default toString.
	 * 
	 * @return the string output.
	 */
	@Override
	public String toString() {

		// Every field ends with a comma, including the last; null fields print as "null".
		final StringBuffer response = new StringBuffer();

		response.append("zid=").append(mZid).append(',');
		response.append("firstName=").append(mFirstName).append(',');
		response.append("lastName=").append(mLastName).append(',');
		response.append("level=").append(mLevel).append(',');
		// Holds the playType constructor argument.
		response.append("userType=").append(mUserType).append(',');
		response.append("gender=").append(mGender).append(',');
		response.append("firstDate=").append(mFirstDate).append(',');
		response.append("lastDate=").append(mLastDate).append(',');
		response.append("pictureURL=").append(mPictureUrl).append(',');
		response.append("city=").append(mCity).append(',');
		response.append("country=").append(mCountry).append(',');
		response.append("userUid=").append(mUserUid).append(',');
		response.append("version=").append(mVersion).append(',');
		response.append("email=").append(mEmail).append(',');

		return response.toString();
	}
}
