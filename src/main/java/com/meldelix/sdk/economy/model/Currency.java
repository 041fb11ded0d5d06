package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.EqualsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Currency.java
 * A currency is used to categorically define a type of value.  For example, "Gold Coins" and "Nuggets".
 * 
 * ex. A "Food Troughs" type item may sell for x amount of "Gold Coins" and y amount of "Nuggets"
 */
public class Currency implements JsonSerializable, JsonSerializingConstants {

	//unique ID of the currency
	private String 	mCode;
	
	//should make sense, unobtrusive at end of the sentence ex.: "You have $currencyNameSingular." or "You have $currencyNamePlural."
	private String 	mNameSingular;
	private String 	mNamePlural;
	
	/**
	 * Names are display text only; identity comes from the code alone, as equals and hashCode
	 * show.
	 */
	public Currency(String currencyCode,
			String currencyNameSingular,
			String currencyNamePlural) {
		super();
		mCode = currencyCode;
		mNameSingular = currencyNameSingular;
		mNamePlural = currencyNamePlural;
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject ret = new JSONObject();
		// The "class" entry records the concrete class name, so a reader of the JSON can tell
		// which type to rebuild.
		ret.put("class",   getClass().getName());
		ret.put("code",    mCode);
		ret.put("nameSingular", mNameSingular);  
		ret.put("namePlural",   mNamePlural);   
		return ret;
	}
	
	@Override
	public String toJsonString() throws JSONException {
		return toJsonObject().toString();
	}
	
	/**
	 * All three keys are required; a missing one throws JSONException rather than yielding a null
	 * field.
	 */
	public static Currency fromJsonObject(JSONObject json) throws JSONException {
		return new Currency(
				json.getString("code"),
				json.getString("nameSingular"),
				json.getString("namePlural"));
	}
	
	public static Currency fromJsonString(String jsonString) throws JSONException {
		return fromJsonObject(new JSONObject(jsonString));
	}
	
	/**
	 * Getters
	 */
	public String getCode() {
		return mCode;
	}
	public String getNameSingular() {
		return mNameSingular;
	}
	public String getNamePlural() {
		return mNamePlural;
	}
	
	/**
	 * More Overrides
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		// Only mCode feeds the hash, matching equals, so two currencies with the same code but
		// different names hash alike.
		result = prime + ((mCode == null) ? 0 : mCode.hashCode());
		return result;
	}
	/**
	 * Equality is by code alone and case-sensitive; getClass keeps a subclass from equalling a
	 * plain Currency.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Currency other = (Currency) obj;
		if (mCode == null) {
			if (other.mCode != null) {
				return false;
			}
		} else if (!mCode.equals(other.mCode)) {
			return false;
		}
		return true;
	}

	/**
	 * Exact match function for equality testing
	 */
	public boolean isExactMatch(Currency obj) {

		// Unlike equals, this compares every field, so a renamed currency with the same code is
		// not an exact match.
		return EqualsUtils.areEqual(mCode, obj.mCode) &&
			   EqualsUtils.areEqual(mNamePlural, obj.mNamePlural) &&
			   EqualsUtils.areEqual(mNameSingular, obj.mNameSingular);
	}
}
