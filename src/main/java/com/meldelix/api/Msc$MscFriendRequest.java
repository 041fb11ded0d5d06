/*
 * Holds one pending friend request as plain public fields. An instance is built either directly
 * through the full constructor or from a DAPI JSON object by fromJSON.
 */
package com.meldelix.api;

import java.util.List;

import org.json.JSONObject;

public class Msc$MscFriendRequest {
	public String mZid;

	public String mUserName;

	public String mFirstName;

	public String mLastName;

	public String mImage;

	public String mLocation;

	public List<Msc$MscUserSnidMapping> mMapping;

	public List<Msc$MscUserPlayTime> mGames;

	/**
	 * Used only by fromJSON, which fills in the fields afterwards.
	 */
	private Msc$MscFriendRequest() { }

	public Msc$MscFriendRequest(String zid, String userName, String firstName, String lastName, String image, String location,
			List<Msc$MscUserPlayTime> games, List<Msc$MscUserSnidMapping> mapping) {
		mZid = zid;
		mUserName = userName;
		mFirstName = firstName;
		mLastName = lastName;
		mImage = image;
		mLocation = location;
		mMapping = mapping;
		mGames = games;
	}

	/**
	 * Keys that are absent become null rather than empty strings, because every optString call
	 * passes null as the fallback. The key read for the user name is "username". The zid is read
	 * first because both list parsers in Msc receive it.
	 */
	public static Msc$MscFriendRequest fromJSON(JSONObject in) {
		Msc$MscFriendRequest out = new Msc$MscFriendRequest();
		out.mZid = in.optString("zid", null);
		out.mUserName = in.optString("username", null);
		out.mFirstName = in.optString("firstName", null);
		out.mLastName = in.optString("lastName", null);
		out.mImage = in.optString("image", null);
		out.mLocation = in.optString("location", null);
		out.mGames = Msc.parseUserGames(out.mZid, in);
		out.mMapping = Msc.parseUserSnidMapping(out.mZid, in);
		return out;
	}

	@Override
	public String toString() {
		// Prints the fields in a fixed brace form. Null fields appear as null, and the lists use
		// their own toString.
		StringBuilder builder = new StringBuilder();
		builder.append('{');
		builder.append("mZid=").append(mZid).append(',');
		builder.append("mUserName=").append(mUserName).append(',');
		builder.append("mFirstName=").append(mFirstName).append(',');
		builder.append("mLastName=").append(mLastName).append(',');
		builder.append("mImage=").append(mImage).append(',');
		builder.append("mLocation=").append(mLocation).append(',');
		builder.append("mGames=").append(mGames).append(',');
		builder.append("mMapping=").append(mMapping);
		builder.append('}');
		return builder.toString();
	}
}
