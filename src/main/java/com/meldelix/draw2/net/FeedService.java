/*
 * Builds feed service calls as path templates whose ":name" segments match the keys of a URL
 * parameter map, with an optional body. Each call is handed to the APIClient get, post, put or del
 * methods. Reads take a response handler for the parsed result, while writes pass a service event
 * instead. The follow routes fill ":me" from the stored credentials' user id. The nested response
 * classes give the shapes that handlers parse replies into.
 */
package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.draw2.event.SMServiceEvent;
import com.meldelix.draw2.event.service.SMServiceEventCommentOnItem;
import com.meldelix.draw2.event.service.SMServiceEventDeleteItem;
import com.meldelix.draw2.event.service.SMServiceEventFollowUser;
import com.meldelix.draw2.event.service.SMServiceEventLikeItem;
import com.meldelix.draw2.event.service.SMServiceEventMassFollowUsers;
import com.meldelix.draw2.event.service.SMServiceEventSetPublic;
import com.meldelix.draw2.event.service.SMServiceEventUnfollowUser;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMCommentsVO;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the feed endpoints: feeds and feed items, comments, likes, privacy, and the
 * follow graph. Writes are sent with a service event that is posted on the bus when they end.
 */
public class FeedService extends APIClient {

	/**
	 * Read once from the string resource in the constructor; getServiceBaseUrl returns it for
	 * every request.
	 */
	private final String baseUrl;

	public FeedService(Context context) {
		super(context);
		baseUrl = context.getString(R.string.config_feedservice_endpoint);
	}

	@Override
	protected String getServiceBaseUrl() {
		return baseUrl;
	}

	@Override
	protected String logTag() {
		return "FeedService";
	}

	/** One page of a feed of a user (or tag); the configuration and range go in the body. */
	public void getFeed(FeedServiceFeedConfig config, FeedServiceRange range, String id, APIClientResponseHandler<?> handler) {
		// Method, collection and id fill the three path segments, so one call shape serves every
		// feed kind.
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("method", config.getMethod());
		urlParams.put("collection", config.getCollection());
		urlParams.put("id", id);
		Map<String, Object> body = new HashMap<String, Object>();
		// Optional configuration fields are left out of the body when null instead of being sent
		// as null values.
		if (config.getName() != null) body.put("name", config.getName());
		if (config.getTypes() != null) body.put("types", config.getTypes());
		if (config.getSort() != null) body.put("sort", config.getSort());
		// The ids are copied into a new list, so later changes to the configuration's collection
		// do not alter this body.
		if (config.getHighAffinityUserIds() != null) body.put("highAffinityUserIds", new ArrayList<String>(config.getHighAffinityUserIds()));
		body.put("offset", range.getOffset());
		body.put("limit", range.getLimit());
		if (range.getOlderThan() != null) body.put("olderThan", range.getOlderThan());
		get("/:method/:collection/:id", urlParams, body, handler);
	}

	public void getFeedItem(String uri, APIClientResponseHandler<?> handler) {
		get("/items/:uri", itemParams(uri), handler);
	}

	public void getFeedDetails(String uri, APIClientResponseHandler<?> handler) {
		get("/items/:uri/details", itemParams(uri), handler);
	}

	public void getLikes(String uri, APIClientResponseHandler<?> handler) {
		get("/items/:uri/likes", itemParams(uri), handler);
	}

	public void commentOnItem(String uri, String text, Map<String, Object> notifContext) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("text", text);
		post("/items/:uri/comments", itemParams(uri), body, new SMServiceEventCommentOnItem(notifContext));
	}

	public void deleteCommentFromItem(SMFeedItemVO feedItem, long timestamp) {
		// A comment is addressed by its item's uri plus its own timestamp, so the timestamp must
		// match the one the comment carries.
		Map<String, Object> urlParams = itemParams(feedItem.getUri());
		urlParams.put("timestamp", timestamp);
		del("/items/:uri/comments/:timestamp", urlParams, null, new SMServiceEvent());
	}

	public void setPublic(String uri, boolean isPublic) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("isPublic", isPublic);
		put("/items/:uri/public", itemParams(uri), body, new SMServiceEventSetPublic());
	}

	/** Sets the current user's likes of an item (like type to liked or not). */
	public void likeItem(String uri, Map<String, Boolean> likes) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("likes", likes);
		put("/items/:uri/likes", itemParams(uri), body, new SMServiceEventLikeItem());
	}

	public void deleteItem(String uri) {
		del("/items/:uri", itemParams(uri), null, new SMServiceEventDeleteItem(this, uri));
	}

	public void followUser(String userId) {
		put("/users/:me/followees/:userId", followParams(userId), null, new SMServiceEventFollowUser());
	}

	public void unfollowUser(String userId) {
		del("/users/:me/followees/:userId", followParams(userId), null, new SMServiceEventUnfollowUser());
	}

	public void massFollowUsers(String followerUserId, List<String> userIds) {
		Map<String, Object> urlParams = new HashMap<String, Object>();
		// Unlike followUser, the follower id comes from the caller rather than from the
		// credentials.
		urlParams.put("me", followerUserId);
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("userIds", userIds);
		post("/users/:me/followees", urlParams, body, new SMServiceEventMassFollowUsers(followerUserId, userIds));
	}

	/** Answers {"following": true|false} for the current user and the given one. */
	public void isFollowingUser(String userId, APIClientResponseHandler<?> handler) {
		get("/users/:me/followees/:userId", followParams(userId), handler);
	}

	public void getFolloweesForUser(String userId, APIClientResponseHandler<?> handler) {
		get("/users/:userId/followees", userParams(userId), handler);
	}

	public void getFollowersForUser(String userId, APIClientResponseHandler<?> handler) {
		get("/users/:userId/followers", userParams(userId), handler);
	}

	public void followCount(String userId, APIClientResponseHandler<?> handler) {
		get("/users/:userId/followcount", userParams(userId), handler);
	}

	private static Map<String, Object> itemParams(String uri) {
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("uri", uri);
		return urlParams;
	}

	private static Map<String, Object> userParams(String userId) {
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("userId", userId);
		return urlParams;
	}

	private static Map<String, Object> followParams(String userId) {
		Map<String, Object> urlParams = userParams(userId);
		// The user id is read at every call, so a change of account applies to the next follow
		// request.
		urlParams.put("me", AppCredentials.SHARED_INSTANCE.getUserId());
		return urlParams;
	}

	/** A page of a feed; numItems is -1 when the server does not count. */
	public static class FeedResponse {
		/**
		 * Starts empty, so the field is a usable list even when nothing overwrites it.
		 */
		public List<SMFeedItemVO> items = new ArrayList<SMFeedItemVO>();
		public int numItems = -1;
		public Map<Integer, Integer> numItemsByType;
	}

	/** The counters of one feed item. */
	public static class FeedItemResponse {
		public Map<String, Integer> numLikes;
		public int numComments;
		public boolean isPrivate;
	}

	/** The current user's likes and the comments of a feed item, and its reference item. */
	public static class FeedDetailsResponse {
		public List<String> myLikes = new ArrayList<String>();
		public SMCommentsVO comments;
		public SMFeedItemVO referenceItem;
	}

	/** Who liked an item ([userId, likeType] entries) and the current user's like types. */
	public static class LikesResponse {
		public List<List> likes = new ArrayList<List>();
		public List<String> myLikes = new ArrayList<String>();
	}
}
