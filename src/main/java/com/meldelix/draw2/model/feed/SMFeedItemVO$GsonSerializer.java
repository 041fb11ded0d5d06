/*
 * Turns an SMFeedItemVO into a Gson JsonObject with one entry per exposed value, and Gson calls
 * serialize whenever this serializer is registered for that type. Scalar values are written
 * directly with addProperty. Values that go through the serialization context are turned into JSON
 * by Gson's adapters: fromUserIds, meta, referenceItem, numLikes, comments, likes and myLikes. No
 * state is kept between calls.
 */
package com.meldelix.draw2.model.feed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SMFeedItemVO$GsonSerializer implements JsonSerializer<SMFeedItemVO> {
	/**
	 * These constants hold the same strings that serialize uses as keys, but serialize writes the
	 * literals directly, so changing a constant alone does not change the output.
	 */
	private static final String KEY_URI = "uri";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_APP_ID = "appId";
	private static final String KEY_FEED_NAME = "feedName";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_CACHE_LOCAL_TIMESTAMP = "cacheLocalTimestamp";
	private static final String KEY_CACHE_DETAILS_LOCAL_TIMESTAMP = "cacheDetailsLocalTimestamp";
	private static final String KEY_TYPE = "type";
	private static final String KEY_REFERENCE_USER_ID = "referenceUserId";
	private static final String KEY_REFERENCE_URI = "referenceUri";
	private static final String KEY_ALLOW_COMMENTS = "allowComments";
	private static final String KEY_IS_PRIVATE = "isPrivate";
	private static final String KEY_FROM_USER_IDS = "fromUserIds";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_META = "meta";
	private static final String KEY_NUM_COMMENTS = "numComments";
	private static final String KEY_NUM_SHARES = "numShares";
	private static final String KEY_NUM_VIEWS = "numViews";
	private static final String KEY_CAPTION = "caption";
	private static final String KEY_REFERENCE_ITEM = "referenceItem";
	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_LIKES = "likes";
	private static final String KEY_NUM_LIKES = "numLikes";
	private static final String KEY_MY_LIKES = "myLikes";
	private static final String KEY_TOTAL_LIKES = "totalLikes";
	private static final String KEY_REPORTED = "reported";
	private static final String KEY_IMAGE_URL_FOR_PROFILE = "imageUrlForProfile";
	private static final String KEY_DELETED = "deleted";

	@Override
	public JsonElement serialize(
			SMFeedItemVO smFeedItemVO, Type type, JsonSerializationContext jsonSerializationContext) {
		// JsonObject keeps entries in the order they are added, so the keys come out in the order
		// of the calls below. A getter that returns null produces an explicit JSON null rather
		// than a missing key.
		JsonObject json = new JsonObject();
		json.addProperty("uri", smFeedItemVO.getUri());
		json.addProperty("userId", smFeedItemVO.getUserId());
		json.addProperty("appId", smFeedItemVO.getAppId());
		json.addProperty("feedName", smFeedItemVO.getFeedName());
		json.addProperty("timestamp", smFeedItemVO.getTimestamp());
		json.addProperty("cacheLocalTimestamp", smFeedItemVO.getCacheLocalTimestamp());
		json.addProperty("cacheDetailsLocalTimestamp", smFeedItemVO.getCacheDetailsLocalTimestamp());
		json.addProperty("type", smFeedItemVO.getType());
		json.addProperty("referenceUserId", smFeedItemVO.getReferenceUserId());
		json.addProperty("referenceUri", smFeedItemVO.getReferenceUri());
		json.addProperty("allowComments", smFeedItemVO.getAllowComments());
		json.addProperty("isPrivate", smFeedItemVO.getIsPrivate());
		// Going through the context lets Gson choose the adapter for the value's runtime type,
		// including custom adapters registered on the same Gson instance. A null value becomes
		// JSON null.
		JsonElement fromUserIds = jsonSerializationContext.serialize(smFeedItemVO.getFromUserIds());
		json.add("fromUserIds", fromUserIds);
		// The key is imageUrl but the value comes from getBaseImageUrl, so whatever reads this
		// JSON under imageUrl receives the base URL.
		json.addProperty("imageUrl", smFeedItemVO.getBaseImageUrl());
		json.add("meta", jsonSerializationContext.serialize(smFeedItemVO.getMeta()));
		json.addProperty("numComments", smFeedItemVO.getNumComments());
		json.addProperty("numShares", smFeedItemVO.getNumShares());
		json.addProperty("numShares", smFeedItemVO.getNumShares());
		json.addProperty("caption", smFeedItemVO.getCaption());
		json.addProperty("numViews", smFeedItemVO.getNumViews());
		json.add("referenceItem", jsonSerializationContext.serialize(smFeedItemVO.getReferenceItem()));
		// Unlike the other count values, numLikes goes through the context, so its JSON shape
		// follows whatever type getNumLikes returns.
		json.add("numLikes", jsonSerializationContext.serialize(smFeedItemVO.getNumLikes()));
		json.add("comments", jsonSerializationContext.serialize(smFeedItemVO.getComments()));
		json.add("likes", jsonSerializationContext.serialize(smFeedItemVO.getLikes()));
		json.add("myLikes", jsonSerializationContext.serialize(smFeedItemVO.getMyLikes()));
		json.addProperty("totalLikes", smFeedItemVO.getTotalLikes());
		json.addProperty("reported", smFeedItemVO.getReported());
		json.addProperty("imageUrlForProfile", smFeedItemVO.getImageUrlForProfile());
		json.addProperty("deleted", smFeedItemVO.isDeleted());
		return json;
	}
}
