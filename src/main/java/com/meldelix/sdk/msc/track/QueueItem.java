/*
 * Carries one queued tracking request: the constructor sets mType once to say which kind it is,
 * and the caller fills in the public fields that hold that request's arguments.
 */
package com.meldelix.sdk.msc.track;

import com.meldelix.sdk.msc.api.services.Track.FriendMetric;

import java.util.List;

import org.json.JSONObject;

final class QueueItem {

	public static final int COUNT_CALL = 0;
	public static final int SOCIAL_CALL = 1;
	public static final int NUMFRIENDS_CALL = 2;
	public static final int ASSOCIATE_CALL = 3;

	public final int mType;

	public QueueItem(int type) {
		mType = type;
	}

	public JSONObject args;
	public String mAttribute;
	public String mCounter;
	public String mAnonZid;

	public String mVerb;
	public int mNumFriends;
	public List<String> mTargetZidList;
	/*package*/ FriendMetric mMetric;
}
