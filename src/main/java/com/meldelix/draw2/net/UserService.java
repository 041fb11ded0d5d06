/*
 * Builds request bodies and URL parameter maps for the user endpoints and sends them through the
 * inherited APIClient post and put, relative to a base URL read once from a string resource. The
 * parameter map keys match the colon-prefixed path segments, such as :me and :userId. Profile
 * lookups are assembled from GetUserProfileBase objects that each contribute one field and value.
 */
package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.draw2.event.service.SMServiceEventUpdateUser;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the user endpoints: sign-up, logout, blocking, profiles and last visit times.
 */
public class UserService extends APIClient {

	private final String baseUrl;

	public UserService(Context context) {
		super(context);
		baseUrl = context.getString(R.string.config_userservice_endpoint);
	}

	@Override
	protected String getServiceBaseUrl() {
		return baseUrl;
	}

	@Override
	protected String logTag() {
		return "UserService";
	}

	public void signupWithZAuthFacebook(String fbUserId, String token, String birthdate, APIClientResponseHandler<?> handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("fbId", fbUserId);
		body.put("token", token);
		// Optional: the key is left out rather than sent with a null value.
		if (birthdate != null) body.put("birthdate", birthdate);
		post("/users/signup/facebook", null, body, handler);
	}

	public void signupWithZAuthEmail(String ddId, String token, APIClientResponseHandler<?> handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("ddId", ddId);
		body.put("token", token);
		post("/users/signup/email", null, body, handler);
	}

	public void logout(String zdid, String appId, APIClientResponseHandler<?> handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("zdid", zdid);
		body.put("appId", appId);
		post("/users/logout", null, body, handler);
	}

	/** Blocks a user for the current user. */
	public void block(String userId, APIClientResponseHandler<?> handler) {
		// Sends no body; the parameters name both the current user and the one being blocked.
		put("/users/:me/blocked/:userId", userParams(userId), null, handler);
	}

	/** Sends the changed profile values of a user; the answer is posted as SMServiceEventUpdateUser. */
	public void updateProfile(Map<String, Object> data, String userId) {
		// Unlike block, the path names only the target user.
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("userId", userId);
		// An SMServiceEventUpdateUser for this user serves as the response handler, so the caller
		// passes no handler of its own.
		put("/users/:userId", urlParams, data, new SMServiceEventUpdateUser(userId));
	}

	/** Fetches the profiles of the given users (by zid, facebook id or email) at once. */
	public void getUserProfilesUsingVersions(List<GetUserProfileBase> profiles, APIClientResponseHandler<?> handler) {
		// Keeps the caller's order, and each entry is a one-key map; for example, a zid lookup
		// becomes {"zid": value}. A null list throws here.
		List<Map<String, Object>> lookups = new ArrayList<Map<String, Object>>(profiles.size());
		for (GetUserProfileBase profile : profiles) {
			lookups.add(profile.toLookup());
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("profiles", lookups);
		post("/users/profiles", null, body, handler);
	}

	public void getLastVisitTimestamps(List<String> userIds, APIClientResponseHandler<?> handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("userIds", userIds);
		post("/users/lastvisits", null, body, handler);
	}

	private static Map<String, Object> userParams(String userId) {
		Map<String, Object> urlParams = new HashMap<String, Object>();
		// Read at call time, so a change of the logged-in user is picked up by the next request.
		urlParams.put("me", AppCredentials.SHARED_INSTANCE.getUserId());
		urlParams.put("userId", userId);
		return urlParams;
	}

	/** One profile to look up: the field the server matches on and its value. */
	public abstract static class GetUserProfileBase {
		private final String field;
		private final String value;

		protected GetUserProfileBase(String field, String value) {
			this.field = field;
			this.value = value;
		}

		/**
		 * Builds a new map on each call, so no lookup list shares an instance with another.
		 */
		Map<String, Object> toLookup() {
			Map<String, Object> lookup = new HashMap<String, Object>(1);
			lookup.put(field, value);
			return lookup;
		}
	}

	public static class GetUserProfileByZid extends GetUserProfileBase {
		public GetUserProfileByZid(String zid) {
			super("zid", zid);
		}
	}

	public static class GetUserProfileByFbId extends GetUserProfileBase {
		public GetUserProfileByFbId(String fbId) {
			super("fbId", fbId);
		}
	}

	public static class GetUserProfileByEmail extends GetUserProfileBase {
		public GetUserProfileByEmail(String email) {
			super("email", email);
		}
	}

	/** Answer of a sign-up: the user and whether it was created now. */
	public static class SingleUserResponse {
		public boolean created;
		public SMUserVO user;
	}

	public static class MultiUserResponse {
		public List<SMUserVO> users = new ArrayList<SMUserVO>();
	}

	/** Last visit time in milliseconds by user id. */
	public static class LastVisitTimestampsResponse {
		/**
		 * Stays null unless set, unlike the collections in the other response classes, which start
		 * empty.
		 */
		public Map<String, Long> timestamps;
	}

	public static class UserIdsResponse {
		public java.util.Set<String> userIds = new java.util.HashSet<String>();
	}

	public static class FollowCountResponse {
		public long followingCount;
		public long followerCount;
	}
}
