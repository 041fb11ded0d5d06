package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Goods object.
 * Goods are (preferrably) durable items that may be one of many types.
 */
public class Good implements JsonSerializable, JsonSerializingConstants {	
	/**Unique code of the good. */
	protected String mCode;		
	/**The Human-readable description. */
	protected String mName;
	/**Extra data attached to the good. */
	protected JSONObject mXData;
	/**Durability defines if the item is expected to persist on this user profile.*/
	protected boolean mDurable;
	/** type should be specific enough to search/filter your collection by group.*/
	protected String mType;
	/** Denotes if deleted.
	 * */
	protected boolean mDeleted;
	/** Good object constructor.
	 */
	public Good(String code, String name, JSONObject xData,	boolean durable, String type, boolean deleted)
	{
		mCode = code;
		mName = name;
		mXData = xData;
		mDurable = durable;
		mType = type;	
		mDeleted = deleted;
	}
	
	@Override
	public JSONObject toJsonObject() throws JSONException  {
		JSONObject obj = new JSONObject();
		obj.put("class", this.getClass().getName());
		obj.put("code", mCode);
		obj.put("xData", mXData);
		obj.put("name", mName);
		obj.put("type", mType);
		// The deleted flag is written as "deleted"; fromJsonObject also accepts "deleted_at".
		obj.put("deleted", mDeleted);
		obj.put("durable", mDurable);
				
		return obj;
	}
	
	@Override
	public String toJsonString() throws JSONException {		
		return toJsonObject().toString();
	}

	public static Good fromJsonObject(JSONObject obj) throws JSONException {
		return new Good(
				obj.getString("code"),
				obj.getString("name"),
				obj.optJSONObject("xData"),
				obj.getBoolean("durable"),
				obj.getString("type"),
				obj.optBoolean("deleted", false) || !obj.optString("deleted_at", "null").equals("null"));
	}
	
	public static Good fromJsonString(String string) throws JSONException {
		return fromJsonObject(new JSONObject(string));
	}
		
	public String getCode() 
	{
		return mCode;
	}
	
	public String getName()
	{
		return mName;
	}

	public JSONObject getXData()
	{
		return mXData;
	}

	public boolean isDurable()
	{
		return mDurable;
	}

	public String getType()
	{
		return mType;
	}
	
	public boolean isDeleted() {
		return mDeleted;
	}
	
	@Override
	public boolean equals(Object obj) {				
        if (obj != null && 
        	obj instanceof Good) {	        
        	Good i1 = (Good)obj;
        	
        	if (this == i1) {
        		return true;
        	}
        	
        	// Codes compare ignoring case; a null code on either side throws NullPointerException.
        	return i1.getCode().equalsIgnoreCase(this.getCode());
        }        	
        return false;
	}
	
	@Override
	public int hashCode() {
		
		    return HashCodeUtils.hash(23, getCode());	
	}
	
	@Override
	public String toString() {
	    	
	    	return "Name:" + mName + 
	    		   "Code:" + mCode;	    			
	}
	
	/**
	 * Exact match function for equality testing
	 */
	public boolean isExactMatch(Good obj) {

		// The deleted flag is left out, so a deleted and a live Good with the same other fields
		// still match exactly.
		return EqualsUtils.areEqual(mCode, obj.mCode) &&
			   EqualsUtils.areEqual(mXData, obj.mXData) &&
			   EqualsUtils.areEqual(mType, obj.mType) &&
			   EqualsUtils.areEqual(mName, obj.mName) &&
			   EqualsUtils.areEqual(mDurable, obj.mDurable);
	}
}
