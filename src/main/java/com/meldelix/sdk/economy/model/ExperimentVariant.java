/*
 * Holds one variant of an experiment: its number, name and optional extra JSON data. As in
 * Experiment, the package-private constructor reads the keys number, name and x_data and logs
 * parse failures. toJsonObject and fromJsonObject use camelCase xData and round-trip through
 * toJsonString and fromJsonString. Equality, hashing and ordering use only the name and number.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.EconomyHelper;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentVariant implements JsonSerializable, JsonSerializingConstants,  Comparable<ExperimentVariant>
{
	private static final String LOG_TAG = ExperimentVariant.class.getSimpleName();
	
	protected int mNumber;
	protected String mName;
	private JSONObject mXData;
	
	public ExperimentVariant(String name, int number, JSONObject xData)
	{
		mName = name;
		mNumber = number;
		mXData = xData;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public int getNumber()
	{
		return mNumber;
	}
	
	public JSONObject getXData()
	{
		return mXData;
	}
	
	/**
	 * Parse failures are caught and logged rather than thrown, leaving unread fields at 0 or null.
	 */
	ExperimentVariant(JSONObject variantJSON)
	{
		try
		{
			mNumber = variantJSON.getInt("number");
			mName = variantJSON.getString("name");
			mXData = EconomyHelper.parseJsonMetaData(variantJSON, "x_data");
		}
		catch(Exception ex)
		{
    		EconomyLog.e(LOG_TAG, "Could not parse Experiment from json: " + variantJSON, ex);
		}
	}
	
	@Override
	public boolean equals(Object obj) {				
        if (obj != null && 
        	obj instanceof ExperimentVariant) {	        
        	ExperimentVariant e1 = (ExperimentVariant)obj;
        		
        	// Names compare ignoring case, and two null names count as equal; numbers must match
        	// exactly, and xData is ignored.
        	if (this == e1 ||
        		(e1.getName() == null ? this.getName() == null : e1.getName().equalsIgnoreCase(this.getName())) && e1.getNumber() == this.getNumber()) {
        		return true;
        	}
        }        	
        return false;
	}
	
	@Override
	public int hashCode() {
		    // Adds separate hashes of the name and the number, so both fields that equals checks
		    // feed the hash.
		    return HashCodeUtils.hash(23, getName()) + 
		    	   HashCodeUtils.hash(23, getNumber());	
	}
	
	@Override
    public int compareTo (ExperimentVariant e) {
    	if (e == null) {
    		return 1;
    	}
    	
    	// A null argument sorts this first; equal variants give 0. Otherwise a null own name sorts
    	// before, and names compare case-sensitively, so variants with the same name but different
    	// numbers return 0 without being equal.
    	if (equals(e)) {
    		return 0;
    	} else if (getName() == null) { 
    		return -1;
    	}

    	return getName().compareTo(e.getName());
    }
	
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put("class", getClass().getName());
		ret.put("number", mNumber);
		ret.put("name", mName);
		// A null xData omits the key, and fromJsonObject then reads it back as null.
		ret.put("xData", mXData);
		return ret;
	}
		
	@Override
	public String toJsonString() throws JSONException {
		return toJsonObject().toString();
	}
	
	public static ExperimentVariant fromJsonObject(JSONObject json) throws JSONException {
		String name =  json.getString("name");
		int number = json.getInt("number");	
		JSONObject xData = json.optJSONObject("xData");
		return new ExperimentVariant(name, number, xData);
	}
	
	public static ExperimentVariant fromJsonString(String jsonString) throws JSONException {
		return fromJsonObject(new JSONObject(jsonString));
	}
	
	@Override
	public String toString() {
	    	
	    	// The parts have no separator: name "control" and number 2 give
	    	// "Name:controlNumber:2".
	    	return "Name:" + mName + 
	    		   "Number:" + mNumber;	    			
	}
	
	/**
	 * Exact match function for equality testing
	 */
	public boolean isExactMatch(ExperimentVariant obj) {

		// obj must be non-null; unlike equals, this also compares xData.
		return EqualsUtils.areEqual(mNumber, obj.mNumber) &&
			   EqualsUtils.areEqual(mName, obj.mName) &&
			   EqualsUtils.areEqual(mXData, obj.mXData);
	}
}
