/*
 * Holds a named experiment with its variant count, the number of its active variant, optional
 * extra JSON data, its list of ExperimentVariant objects and the active variant itself. Objects
 * come from one of two routes. The package-private constructor reads snake_case keys such as
 * variants_count and logs bad input instead of throwing. The public fromJsonObject reads the
 * camelCase keys that toJsonObject writes, so toJsonString and fromJsonString round-trip. equals,
 * hashCode and compareTo look only at the name and the two counts, while isExactMatch compares
 * every field.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.model.json.JsonSerializingHelper;
import com.meldelix.sdk.economy.util.EconomyHelper;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment implements JsonSerializable, JsonSerializingConstants,  Comparable<Experiment> {
	private static final String LOG_TAG = Experiment.class.getSimpleName();
	
	protected String mName;
	protected int mVariantsCount;
	protected int mActiveVariantNumber;
	private JSONObject mXData;
	private ExperimentVariant mActiveVariant = null;
	/**
	 * Starts as an empty list so the JSON constructor can append parsed variants; the public
	 * constructor replaces it with the caller's list, which may be null.
	 */
	private List<ExperimentVariant> mVariants = new ArrayList<ExperimentVariant>();
	
	/**
	 * Experiments constructor.
	 */
	public Experiment(String name, int variantsCount, int activeVariantNumber, JSONObject xData, List<ExperimentVariant> variants, ExperimentVariant activeVariant)
	{
		mName = name;
		mVariantsCount = variantsCount;
		mXData = xData;
		mActiveVariantNumber = activeVariantNumber;
		mVariants = variants;
		mActiveVariant = activeVariant;
	}
	
	/**
	 * Any failure, such as a missing name or a non-integer count, is caught and logged, so the
	 * caller gets a partly filled object whose unread fields keep their defaults (null, 0, empty
	 * variant list) rather than an exception.
	 */
	Experiment(JSONObject experimentJSON)
	{
		try
		{
			mName = experimentJSON.getString("name");
			mVariantsCount = experimentJSON.getInt("variants_count");
			mActiveVariantNumber = experimentJSON.getInt("active_variant_number");
			mXData = EconomyHelper.parseJsonMetaData(experimentJSON, "x_data");
			
			// Both variants and active_variant are optional here; when absent, the list stays
			// empty and the active variant stays null.
			if (experimentJSON.has("variants")) {
				JSONArray variantsJSON = experimentJSON.getJSONArray("variants");
                for (int i = 0; i < variantsJSON.length(); i++) {
                    JSONObject config = variantsJSON.getJSONObject(i);
                    mVariants.add(new ExperimentVariant(config));
                }	
			}
			
			if (experimentJSON.has("active_variant")) {
				JSONObject activeVariantJSON = experimentJSON.getJSONObject("active_variant");
				mActiveVariant = new ExperimentVariant(activeVariantJSON);
			}
		}
		catch(Exception ex)
		{
    		EconomyLog.e(LOG_TAG, "Could not parse Experiment from json: " + experimentJSON, ex);
		}
	}
	
	public String getName()
	{
		return mName;
	}
	
	public int getVariantsCount()
	{
		return mVariantsCount;
	}
	
	public int getActiveVariantNumber()
	{
		return mActiveVariantNumber;
	}
	
	public JSONObject getXData()
	{
		return mXData;
	}
	
	public ExperimentVariant getActiveVariant()
	{
		return mActiveVariant;
	}
	
	public List<ExperimentVariant> getVariants()
	{
		return mVariants;
	}
	
	@Override
	public boolean equals(Object obj) {				
        if (obj != null && 
        	obj instanceof Experiment) {	        
        	Experiment e1 = (Experiment)obj;
        		
        	// Equal when names match ignoring case and both the active variant number and the
        	// variant count match; xData, the variant list and the active variant object are not
        	// compared.
        	if (this == e1 ||
        		e1.getName().equalsIgnoreCase(this.getName()) && e1.getActiveVariantNumber() == this.getActiveVariantNumber() && e1.getVariantsCount() == this.getVariantsCount()) {
        		return true;
        	}
        }        	
        return false;
	}
	
	@Override
	public int hashCode() {
		    // Only the name feeds the hash, so experiments that differ only in their counts share
		    // a hash code.
		    return HashCodeUtils.hash(23, getName());	
	}
	
	@Override
	public String toString() {
	    	
	    	// Leaves out xData and the active variant.
	    	return "Name:" + mName + 
	    		   ",Variants Count:" + mVariantsCount + 
	    		   ",Active Variant Number:" + mActiveVariantNumber + 
	    		   ",Variants:" + mVariants;	    			
	}
	
	/**
	 * Exact match function for equality testing
	 */
	public boolean isExactMatch(Experiment obj) {

		// Compares all six fields through EqualsUtils.areEqual, unlike equals which checks three;
		// obj must be non-null because its fields are read directly.
		return EqualsUtils.areEqual(mVariantsCount, obj.mVariantsCount) &&
			   EqualsUtils.areEqual(mXData, obj.mXData) &&
			   EqualsUtils.areEqual(mActiveVariantNumber, obj.mActiveVariantNumber) &&
			   EqualsUtils.areEqual(mName, obj.mName) &&
			   EqualsUtils.areEqual(mVariants, obj.mVariants) &&
			   EqualsUtils.areEqual(mActiveVariant, obj.mActiveVariant);
	}
	
	@Override
    public int compareTo (Experiment e) {
    	if (e == null) {
    		return 1;
    	}
    	
    	// Equal experiments give 0 even where plain name comparison would not: "alpha" and "ALPHA"
    	// with the same counts return 0 here. Otherwise a null own name sorts first, and names are
    	// then compared case-sensitively.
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
		ret.put("name", mName);
		// A null xData leaves the key out, because org.json drops keys put with a null value;
		// fromJsonObject reads it back with optJSONObject as null.
		ret.put("xData", mXData);
		ret.put("variantsCount", mVariantsCount);
		ret.put("activeVariantNumber", mActiveVariantNumber);
		ret.put("variants", JsonSerializingHelper.jsonArrayFromObjects(getVariants()));
		// Written only when set; fromJsonObject falls back to null when the key is missing.
		if (mActiveVariant != null) {
			ret.put("activeVariant", mActiveVariant.toJsonObject());
		}
		return ret;
	}
	
	@Override
	public String toJsonString() throws JSONException {
		return toJsonObject().toString();
	}
	
	public static Experiment fromJsonObject(JSONObject json) throws JSONException {
		String name =  json.getString("name");
		// The variants array is required on this path, so a missing key throws JSONException,
		// whereas the snake_case constructor treats it as optional.
		List variants = JsonSerializingHelper.objectsFromJsonArray(json.getJSONArray("variants"));
		int variantsCount = json.getInt("variantsCount");
		int activeVariantNumber = json.getInt("activeVariantNumber");
		JSONObject xData = json.optJSONObject("xData");
		JSONObject activeVariantJson = json.optJSONObject("activeVariant");
		ExperimentVariant activeVariant = activeVariantJson != null ? ExperimentVariant.fromJsonObject(activeVariantJson) : null;
		return new Experiment(name, variantsCount, activeVariantNumber, xData, variants, activeVariant);
	}
	
	public static Experiment fromJsonString(String jsonString) throws JSONException {
		return fromJsonObject(new JSONObject(jsonString));
	}
}
