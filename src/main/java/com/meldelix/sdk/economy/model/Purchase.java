/*
 * Holds a snapshot of a purchased item's fields together with the quantity, time and transaction
 * identifier of the purchase, and converts it to and from JSON. Subclasses write their JSON by
 * calling addToJson and restore themselves through setFieldsFromJson. fromJsonObject reads the
 * stored "class" name to choose between RealMoneyPurchase and VirtualPurchase. Equality and
 * hashing rest on the transaction identifier alone.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Purchase implements JsonSerializable, JsonSerializingConstants {
	protected String mItemDescription;
	protected String mItemCode;
	protected String mItemVariantCode;
	protected String mItemName;
	protected JSONObject mItemXData;
	/**
	 * Defaults to 1; the constructor that only takes the transaction identifier, extra data and
	 * variant code leaves it unchanged.
	 */
	protected int mQuantity = 1;
	protected Date mTimestamp;
	protected String mTransactionIdentifier;

	private boolean mIsRestore = false;

	/**
	 * Copies the item's fields at creation time and stamps the current time; the transaction
	 * identifier stays null until setTransactionIdentifier is called.
	 */
	protected Purchase(Item item, int quantity) {
		mItemDescription = item.getDescription();
		mItemCode = item.getCode();
		mItemVariantCode = item.getVariantCode();
		mItemName = item.getName();
		mItemXData = item.getXData();
		mQuantity = quantity;

		mTimestamp = new Date();
	}

	/**
	 * Takes every field explicitly, including the timestamp and restore flag, so a purchase can be
	 * rebuilt exactly from stored values.
	 */
	protected Purchase(String itemDescription,
			String itemCode,
			String itemVariantCode,
			String itemName,
			JSONObject itemXData,
			int quantity,
			Date timeStamp,
			String transactionIdentifier,
			boolean isRestore) {
		mItemDescription = itemDescription;
		mItemCode = itemCode;
		mItemVariantCode = itemVariantCode;
		mItemName = itemName;
		mItemXData = itemXData;
		mQuantity = quantity;
		mTimestamp = timeStamp;
		mTransactionIdentifier = transactionIdentifier;
		mIsRestore = isRestore;
	}

	/**
	 * Sets only these three fields and the current time; the description, code and name stay null.
	 */
	protected Purchase(String transactionIdentifier, JSONObject itemXData, String itemVariantCode) {
		mTransactionIdentifier = transactionIdentifier;
		mItemXData = itemXData;
		mTimestamp = new Date();
		mItemVariantCode = itemVariantCode;
	}

	protected void addToJson(JSONObject json) throws JSONException {
		// The runtime subclass name is written so fromJsonObject can pick the matching subclass
		// when reading it back.
		json.put("class", getClass().getName());
		json.put("itemDescription", mItemDescription);
		json.put("itemCode", mItemCode);
		json.put("itemVariantCode", mItemVariantCode);
		json.put("itemName", mItemName);
		json.put("itemXData", mItemXData);
		json.put("quantity", mQuantity);
		// Stored as an ISO 8601 string via DateUtils and parsed back with dateFromISO8601.
		json.put("timestamp", DateUtils.dateToISO8601(mTimestamp));
		json.put("transactionIdentifier", mTransactionIdentifier);
		json.put("isRestore", mIsRestore);
	}

	protected void setFieldsFromJson(JSONObject json) throws JSONException {
		// Item fields are optional and come back as null when absent, but quantity, timestamp,
		// transactionIdentifier and isRestore are required and throw JSONException if missing.
		mItemDescription = json.optString("itemDescription", null);
		mItemCode = json.optString("itemCode", null);
		mItemName = json.optString("itemName", null);
		mItemVariantCode = json.optString("itemVariantCode", null);
		mItemXData = json.optJSONObject("itemXData");
		mQuantity = json.getInt("quantity");
		mTimestamp = DateUtils.dateFromISO8601(json.getString("timestamp"));
		mTransactionIdentifier = json.getString("transactionIdentifier");
		mIsRestore = json.getBoolean("isRestore");
	}

	public static Purchase fromJsonObject(JSONObject json) throws JSONException {
		// Any class name other than RealMoneyPurchase's, including unknown ones, is read as a
		// VirtualPurchase; a missing "class" key throws JSONException.
		return (json.getString("class").equals(RealMoneyPurchase.class.getName())) ? RealMoneyPurchase
				.fromJson(json) : VirtualPurchase.fromJson(json);
	}

	public static Purchase fromJsonString(String json) throws JSONException {
		return Purchase.fromJsonObject(new JSONObject(json));
	}

	public String getItemCode() {
		return mItemCode;
	}

	public abstract String getItemSku();

	public String getItemName() {
		return mItemName;
	}

	public String getItemDescription() {
		return mItemDescription;
	}

	public int getQuantity() {
		return mQuantity;
	}

	public Date getTimestamp() {
		return mTimestamp;
	}

	public String getTimestampAsString() {
		return DateUtils.dateToISO8601(mTimestamp);
	}

	public void setTransactionIdentifier(String transactionIdentifier) {
		mTransactionIdentifier = transactionIdentifier;
	}

	public String getTransactionIdentifier() {
		return mTransactionIdentifier;
	}

	public JSONObject getItemXData() {
		return mItemXData;
	}

	public String getItemVariantCode() {
		return mItemVariantCode;
	}

	public void setIsRestore(boolean isRestore) {
		mIsRestore = isRestore;
	}

	public boolean isRestore() {
		return mIsRestore;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o != null && o instanceof Purchase) {
			Purchase other = (Purchase) o;
			if (this == other) {
				isEqual = true;
			} else {
				// Distinct objects are equal when their transaction identifiers match ignoring
				// case; item fields, quantity and timestamp are not compared.
				isEqual = other.getTransactionIdentifier().equalsIgnoreCase(this.getTransactionIdentifier());
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		return HashCodeUtils.hash(23, this.getTransactionIdentifier());
	}

	@Override
	public String toString() {
		return "Item Name:" + mItemName + "Item Code:" + mItemCode + "Transaction Id:"
				+ mTransactionIdentifier + "Item Description:" + mItemDescription;
	}
}
