/*
 * Builds a promotion from a server JSON object and exposes its fields. The constructor reads
 * required keys from the top level and from a nested "metadata" object, and fills optional ones
 * only when present. The type string is then matched against the PromoType wire values by the
 * isPromoted* checks. Gson field names differ from the JSON keys the constructor reads; for
 * example, "sub_title" is read but "subtitle" is the serialized name.
 */
package com.meldelix.draw2.model.promos;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMHasAssociatedUserIds;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SMPromoVO extends PersistentVO implements SMHasAssociatedUserIds {

	/**
	 * Each constant carries the exact string the server puts in metadata "type"; the isPromoted*
	 * methods compare against these strings.
	 */
	public enum PromoType {

		PRODUCT("promotedProduct"),
		GALLERY("promotedGallery"),
		LINK("promotedLink");

		String mType;

		PromoType(String type) {
			this.mType = type;
		}
	}

	private final String PROMO_VO_TAG = SMPromoVO.class.getSimpleName();

	@SerializedName(value = "type")
	private final String mType;

	@SerializedName(value = "title")
	private final String mTitle;

	@SerializedName(value = "subtitle")
	private final String mSubtitle;

	@SerializedName(value = "subbody")
	private final String mSubbody;

	@SerializedName(value = "body")
	private final String mBody;

	@SerializedName(value = "assetUrl")
	private final String mAssetUrl;

	@SerializedName(value = "trackingId")
	private final String mTrackingId;

	@SerializedName(value = "priority")
	private final int mPriority;

	@SerializedName(value = "timestamp")
	private long mTimestamp;

	@SerializedName(value = "bodyColor")
	private String mBodyColor;

	@SerializedName(value = "sponsorId")
	private String mSponsorId;

	@SerializedName(value = "productKey")
	private String mProductKey;

	@SerializedName(value = "expirationTimestamp")
	private long mExpirationTimestamp;

	@SerializedName(value = "clickUrl")
	private String mClickUrl;

	/**
	 * Missing "metadata", "metadata.type", "metadata.priority", "asset_url.value" or "track_id"
	 * makes org.json throw JSONException, so construction fails rather than yielding a partial
	 * promo.
	 */
	public SMPromoVO(JSONObject json) throws JSONException {
		JSONObject metadata = json.getJSONObject("metadata");
		mType = metadata.getString("type");
		// Absent text keys become "" instead of null, so title, subtitle, subbody and body getters
		// never return null for a constructed object.
		mTitle = json.has("title") ? json.getString("title") : "";
		mSubtitle = json.has("sub_title") ? json.getString("sub_title") : "";
		mSubbody = json.has("sub_body") ? json.getString("sub_body") : "";
		mBody = json.has("body") ? json.getString("body") : "";
		mAssetUrl = json.getJSONObject("asset_url").getString("value");
		mTrackingId = json.getString("track_id");
		mPriority = metadata.getInt("priority");

		// Optional metadata keys that are absent leave their fields at Java defaults: 0 for the
		// timestamps and null for colour, sponsor, product key and click URL.
		if(metadata.has("timestamp")) {
			mTimestamp = metadata.getLong("timestamp");
		}
		if(metadata.has("bodyColor")) {
			mBodyColor = metadata.getString("bodyColor");
		}
		if(metadata.has("sponsorId")) {
			mSponsorId = metadata.getString("sponsorId");
		}
		if(metadata.has("productKey")) {
			mProductKey = metadata.getString("productKey");
		}
		if(metadata.has("expirationTimestamp")) {
			mExpirationTimestamp = metadata.getLong("expirationTimestamp");
		}
		if(metadata.has("url")) {
			mClickUrl = metadata.getString("url");
		}
	}

	@Override
	public Set<String> getAssociatedUserIds() {
		Set<String> userIds;
		// Each call builds a new set: it is empty without a sponsor, and holds just the sponsor id
		// otherwise.
		if(mSponsorId == null) {
			userIds = new HashSet<>();
		}
		else {
			userIds = new HashSet<>();
			userIds.add(mSponsorId);
		}
		return userIds;
	}

	@Override
	public String toString() {
		return this.mTitle;
	}

	public boolean isPromotedProduct() {
		// The comparison is case-sensitive, so a type of "PromotedProduct" matches none of the
		// three checks.
		return mType.equals(PromoType.PRODUCT.mType);
	}
	public boolean isPromotedGallery() {
		return mType.equals(PromoType.GALLERY.mType);
	}
	public boolean isPromotedLink() {
		return mType.equals(PromoType.LINK.mType);
	}
	public String getType() {
		return mType;
	}
	public String getAssetUrl() {
		return mAssetUrl;
	}
	public int getPriority() {
		return this.mPriority;
	}
	/**
	 * Converts the stored colour text to an ARGB int, for example "#FF0000" to opaque red;
	 * Color.parseColor throws IllegalArgumentException for text it cannot parse.
	 */
	public int getBodyColor() {
		return Color.parseColor(mBodyColor);
	}
	public String getTitle() {
		return mTitle;
	}
	public String getBody() {
		return mBody;
	}
	public String getSubtitle() {
		return mSubtitle;
	}
	public String getSubbody() {
		return mSubbody;
	}
	public long getTimestamp() {
		return mTimestamp;
	}
	public String getClickUrl() {
		return mClickUrl;
	}
	public String getSponsorId() {
		return mSponsorId;
	}
	public String getTrackingId() {
		return mTrackingId;
	}
	public String getProductKey() {
		return mProductKey;
	}
}
